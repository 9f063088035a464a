/*
 * Declares what a marketplace-integrated deployment reports about itself: descriptor, deployment,
 * region, host and account identifiers, product naming, licensing mode, support-link template and
 * an optional user identity. Only getAppInfoDetails can throw DBException.
 */
package com.renritor.model.deploy;

import org.jkiss.dbeaver.DBException;

/**
 * A deployment integrated with a cloud marketplace.
 */
public interface DBPIntegratedDeployment {

    String getDescriptorId();

    boolean isAutoLicensed();

    String getDeploymentType();

    String getDeploymentIdentifier();

    String getRegionIdentifier();

    String getHostIdentifier();

    String getAccountIdentifier();

    String getProductDisplayName();

    String getAppInfoDetails() throws DBException;

    String getTechSupportLinkParametersTemplate();

    boolean requiresUserIdentity();

    String getUserIdentityLabel();

    String getUserIdentityValue();
}
