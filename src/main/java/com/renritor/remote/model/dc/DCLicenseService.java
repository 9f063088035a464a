/*
 * Declares license handling: active license lookup, the active license in encoded form, listing,
 * import, invalidation, status, active product and deletion. Every method throws LMException, not
 * the DBException used by the other services here.
 */
package com.renritor.remote.model.dc;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMProduct;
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

    DCLicense getActiveProductLicense(boolean force) throws LMException;

    String getActiveEncodedLicense() throws LMException;

    DCLicense[] getAllProductLicenses() throws LMException;

    DCLicense importProductLicense(DCLicenseImportRequest request) throws LMException;

    /**
     * Returns a boolean result, while deleteLicense returns nothing.
     */
    boolean invalidateLicense() throws LMException;

    String getActiveLicenseStatus() throws LMException;

    LMProduct getActiveProduct() throws LMException;

    void deleteLicense(String licenseId) throws LMException;
}
