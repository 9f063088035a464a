/*
 * Declares the product licence operations: reading the active licence or all of them, importing
 * one from a base64 key, validating, refreshing, invalidating and deleting licences, and reading
 * status, subscription and release details. Every method except getReleaseInfo can throw
 * LMException.
 */
package com.renritor.model.license;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMProduct;
import com.renritor.lm.api.LMReleaseInfo;
import com.renritor.lm.api.LMSubscription;

/**
 * Product licence service.
 */
public interface DBPLicenseService {

    LMLicense getActiveProductLicense(boolean forceRefresh) throws LMException;

    LMLicense[] getAllProductLicenses() throws LMException;

    LMLicense importProductLicense(String base64LicenseKey) throws LMException;

    LMProduct getActiveProduct() throws LMException;

    boolean invalidateActiveLicense(boolean tryOnline) throws LMException;

    String getActiveLicenseStatus() throws LMException;

    void validateLicense(LMLicense license) throws LMException;

    String getLicenseStatus(LMLicense license) throws LMException;

    LMSubscription getSubscriptionInfo(LMLicense license) throws LMException;

    LMReleaseInfo getReleaseInfo(LMLicense license);

    /**
     * Deletion has two overloads, one taking the licence object and one taking only its id.
     */
    void deleteLicense(LMLicense license) throws LMException;

    void deleteLicense(String licenseId) throws LMException;

    LMLicense refreshProductLicense(LMLicense license) throws LMException;

    String getActiveEncodedLicense() throws LMException;
}
