/*
 * Declares the license calls, which cover reading the active license or its encoded form, listing,
 * importing, invalidating, querying status and deleting, along with their endpoint segments. Every
 * method throws LMException rather than DBException.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.lm.api.LMException;
import com.renritor.remote.model.dc.license.DCLicense;
import com.renritor.remote.model.dc.license.DCLicenseImportRequest;

public interface DCLicenseService {
    String LICENSE_ENDPOINT_URL = "licenses";

    String LICENSE_ACTIVE_ENDPOINT_URL = "active";
    String LICENSE_ENCODED_ENDPOINT_URL = "encoded";
    String LICENSE_INVALIDATE_ENDPOINT_URL = "invalidate";
    String LICENSE_METADATA_URL = "metadata";
    String LICENSE_STATUS_ENDPOINT_URL = "status";
    String LICENSE_PRODUCT_ENDPOINT_URL = "product";

    /**
     * The development flag chooses which active license is returned.
     */
    DCLicense getActiveProductLicense(boolean development) throws LMException;

    String getActiveEncodedLicense() throws LMException;


    DCLicense[] getAllProductLicenses() throws LMException;

    DCLicense importProductLicense(DCLicenseImportRequest licenseA) throws LMException;

    /**
     * Reports its outcome as a boolean instead of returning nothing.
     */
    boolean invalidateLicense() throws LMException;

    String getActiveLicenseStatus() throws LMException;

    void deleteLicense(String licenseId) throws LMException;
}
