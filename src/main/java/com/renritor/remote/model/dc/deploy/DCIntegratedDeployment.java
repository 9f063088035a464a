/*
 * Takes a snapshot of another DBPIntegratedDeployment: the constructor reads each value once from
 * the source and stores it in a final field, and the getters return those stored values without
 * touching the source again. The marketplace product is not copied and always reads as null, and
 * setting a user identity value throws DBRuntimeException, so the snapshot cannot be changed after
 * construction.
 */
package com.renritor.remote.model.dc.deploy;

import com.renritor.model.deploy.DBPIntegratedDeployment;
import com.renritor.model.deploy.MarketplaceProductDescriptor;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.DBRuntimeException;
import org.jkiss.dbeaver.Log;

public class DCIntegratedDeployment implements DBPIntegratedDeployment {
    private static final Log log = Log.getLog(DCIntegratedDeployment.class);

    /**
     * All fields are final and set only in the constructor; no setter here changes them.
     */
    private final boolean isAutoLicensed;
    private final boolean requiresUserIdentity;
    private final String descriptorId;
    private final String deploymentType;
    private final String deploymentIdentifier;
    private final String regionIdentifier;
    private final String hostIdentifier;
    private final String accountIdentifier;
    private final String productDisplayName;
    private final String appInfoDetails;
    private final String techSupportLinkParametersTemplate;

    private final String userIdentityLabel;
    private final String userIdentityValue;

    /**
     * Declares DBException because the source's getAppInfoDetails may throw it; a failure there
     * aborts construction and no partial snapshot escapes. Source values are copied as they are,
     * nulls included.
     */
    public DCIntegratedDeployment(DBPIntegratedDeployment integratedDeployment) throws DBException {
        this.isAutoLicensed = integratedDeployment.isAutoLicensed();
        this.requiresUserIdentity = integratedDeployment.requiresUserIdentity();
        this.descriptorId = integratedDeployment.getDescriptorId();
        this.deploymentType = integratedDeployment.getDeploymentType();
        this.deploymentIdentifier = integratedDeployment.getDeploymentIdentifier();
        this.regionIdentifier = integratedDeployment.getRegionIdentifier();
        this.hostIdentifier = integratedDeployment.getHostIdentifier();
        this.accountIdentifier = integratedDeployment.getAccountIdentifier();
        this.productDisplayName = integratedDeployment.getProductDisplayName();
        this.appInfoDetails = integratedDeployment.getAppInfoDetails();
        this.userIdentityLabel = integratedDeployment.getUserIdentityLabel();
        this.userIdentityValue = integratedDeployment.getUserIdentityValue();
        this.techSupportLinkParametersTemplate = integratedDeployment.getTechSupportLinkParametersTemplate();
    }

    @Override
    public String getDescriptorId() {
        return descriptorId;
    }

    @Override
    public boolean isAutoLicensed() {
        return isAutoLicensed;
    }

    /**
     * No marketplace product is carried over from the source, so this always yields null whatever
     * the source held.
     */
    @Nullable
    public MarketplaceProductDescriptor getMarketplaceProduct() {
        return null;
    }

    @Override
    public String getDeploymentType() {
        return this.deploymentType;
    }

    @Override
    public String getDeploymentIdentifier() {
        return this.deploymentIdentifier;
    }

    @Override
    public String getRegionIdentifier() {
        return this.regionIdentifier;
    }

    @Override
    public String getHostIdentifier() {
        return this.hostIdentifier;
    }

    @Override
    public String getAccountIdentifier() {
        return this.accountIdentifier;
    }

    @Override
    public String getProductDisplayName() {
        return this.productDisplayName;
    }

    /**
     * Keeps the DBException in its signature from the interface, but only returns the value read
     * at construction and so never throws.
     */
    @Override
    public String getAppInfoDetails() throws DBException {
        return this.appInfoDetails;
    }

    public void initializeProductIntegration() {

    }

    public void validateProductIntegration() throws DBException {

    }

    @Override
    public String getTechSupportLinkParametersTemplate() {
        return this.techSupportLinkParametersTemplate;
    }

    @Override
    public boolean requiresUserIdentity() {
        return this.requiresUserIdentity;
    }

    @Override
    public String getUserIdentityLabel() {
        return this.userIdentityLabel;
    }

    @Override
    public String getUserIdentityValue() {
        return this.userIdentityValue;
    }

    /**
     * Always throws the unchecked DBRuntimeException regardless of userId, so the identity value
     * read at construction can never be replaced.
     */
    public void setUserIdentityValue(String userId) {
        throw new DBRuntimeException("Feature not supported");
    }
}
