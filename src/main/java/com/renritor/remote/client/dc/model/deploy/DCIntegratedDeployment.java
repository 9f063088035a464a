/*
 * Takes a snapshot of another DBPIntegratedDeployment. The constructor copies the source's flags,
 * identifiers, display texts and user-identity label and value into final fields, and each
 * overriding getter returns its copied value. No reference to the source is kept, so later changes
 * there are not seen here. The marketplace product is always null, the initialize and validate
 * integration methods do nothing, and setting the user identity value always throws.
 */
package com.renritor.remote.client.dc.model.deploy;

import com.renritor.model.deploy.DBPIntegratedDeployment;
import com.renritor.model.deploy.MarketplaceProductDescriptor;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.DBRuntimeException;
import org.jkiss.dbeaver.Log;

public class DCIntegratedDeployment implements DBPIntegratedDeployment {
    private static final Log log = Log.getLog(DCIntegratedDeployment.class);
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
     * Calls each source getter once, in turn. The source's getAppInfoDetails is declared to throw
     * DBException, so such a failure leaves this constructor and no object is built.
     */
    public DCIntegratedDeployment(DBPIntegratedDeployment integratedDeployment) throws DBException{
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
     * Returns null whatever the source held, because no marketplace product is copied.
     */
    public MarketplaceProductDescriptor getMarketplaceProduct() {
        return null;
    }

    @Override
    public String getDeploymentType() {
        return deploymentType;
    }

    @Override
    public String getDeploymentIdentifier() {
        return deploymentIdentifier;
    }

    @Override
    public String getRegionIdentifier() {
        return regionIdentifier;
    }

    @Override
    public String getHostIdentifier() {
        return hostIdentifier;
    }

    @Override
    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    @Override
    public String getProductDisplayName() {
        return productDisplayName;
    }

    @Override
    public String getAppInfoDetails() throws DBException {
        return appInfoDetails;
    }

    /**
     * The empty body changes no state, so calls to it need no ordering.
     */
    public void initializeProductIntegration() {

    }

    /**
     * The empty body means validation never throws here.
     */
    public void validateProductIntegration() throws DBException {

    }

    @Override
    public String getTechSupportLinkParametersTemplate() {
        return techSupportLinkParametersTemplate;
    }

    @Override
    public boolean requiresUserIdentity() {
        return requiresUserIdentity;
    }

    @Override
    public String getUserIdentityLabel() {
        return userIdentityLabel;
    }

    @Override
    public String getUserIdentityValue() {
        return userIdentityValue;
    }

    /**
     * The argument is ignored and an unchecked DBRuntimeException is always thrown, so the
     * identity value is read-only on this copy.
     */
    public void setUserIdentityValue(String userIdentity) {
        throw new DBRuntimeException("Feature not supported");
    }
}
