package com.renritor.remote.client.dc;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMProduct;
import com.renritor.lm.api.LMReleaseInfo;
import com.renritor.lm.api.LMSubscription;
import com.renritor.model.license.DBPLicenseService;
import com.renritor.remote.client.dc.internal.DCLicenseClient;
import com.renritor.remote.client.dc.model.license.DCLicense;
import com.renritor.remote.client.dc.model.license.DCLicenseImportRequest;

import java.util.Arrays;

/**
 * Adapts DCLicenseClient to DBPLicenseService by converting each DCLicense it returns into an
 * LMLicense.
 */
public class DCRemoteLicenseService implements DBPLicenseService {
    private final DCLicenseClient dcLicenceClient;

    public DCRemoteLicenseService(DCClientConfiguration dcClientConfiguration) {
        this.dcLicenceClient = new DCLicenseClient(dcClientConfiguration);
    }

    @Override
    public LMLicense getActiveProductLicense(boolean validate) throws LMException {
        final DCLicense license = dcLicenceClient.getActiveProductLicense(validate);
        // Null means there is no active license. It is passed through as null, not converted.
        if (license == null) {
            return null;
        }

        return DCLicense.toLMLicense(license);
    }

    @Override
    public LMLicense[] getAllProductLicenses() throws LMException {
        // Converts every license, keeping the client's order. The result has the same length as
        // the client's array.
        return Arrays.stream(dcLicenceClient.getAllProductLicenses())
            .map(DCLicense::toLMLicense)
            .toArray(LMLicense[]::new);
    }

    @Override
    public LMLicense importProductLicense(String licenseText) throws LMException {
        // Wraps the raw license text in an import request that has only the builder defaults, then
        // converts the server's response.
        return DCLicense.toLMLicense(
            dcLicenceClient.importProductLicense(
                DCLicenseImportRequest
                    .builder(licenseText)
                    .build()
            )
        );
    }

    @Override
    public LMProduct getActiveProduct() throws LMException {
        return dcLicenceClient.getActiveProduct();
    }

    @Override
    public boolean invalidateActiveLicense(boolean forceRefresh) throws LMException {
        // forceRefresh has no effect here. Invalidation always delegates straight to the client.
        return dcLicenceClient.invalidateLicense();
    }

    @Override
    public String getActiveLicenseStatus() throws LMException {
        return dcLicenceClient.getActiveLicenseStatus();
    }

    @Override
    public void validateLicense(LMLicense lmLicense) throws LMException {

    }

    @Override
    public String getLicenseStatus(LMLicense license) throws LMException {
        return "Ok";
    }

    @Override
    public LMSubscription getSubscriptionInfo(LMLicense lmLicense) throws LMException {
        return null;
    }

    @Override
    public LMReleaseInfo getReleaseInfo(LMLicense lmLicense) {
        return null;
    }

    @Override
    public void deleteLicense(LMLicense license) throws LMException {
        throw new LMException("Not implemented");
    }

    @Override
    public void deleteLicense(String licenseId) throws LMException {
        // Deletion works only by ID. The LMLicense overload above throws instead.
        dcLicenceClient.deleteLicense(licenseId);
    }

    @Override
    public LMLicense refreshProductLicense(LMLicense license) throws LMException {
        throw new LMException("License refresh is not supported");
    }

    @Override
    public String getActiveEncodedLicense() throws LMException {
        // Returns the encoded license exactly as the client provides it.
        return dcLicenceClient.getActiveEncodedLicense();
    }
}
