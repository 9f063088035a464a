/*
 * Exposes the DC license client as a DBPLicenseService. License results arrive as DCLicense and
 * pass through DCLicense.toLMLicense before they are returned. Product, status, encoded-license,
 * invalidation and delete-by-id calls are forwarded to the client as they are. The remaining
 * methods answer locally without using the client.
 */
package com.renritor.remote.client.dc;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMProduct;
import com.renritor.lm.api.LMReleaseInfo;
import com.renritor.lm.api.LMSubscription;
import com.renritor.model.license.DBPLicenseService;
import com.renritor.remote.client.dc.internal.DCLicenseClient;
import com.renritor.remote.model.dc.license.DCLicense;
import com.renritor.remote.model.dc.license.DCLicenseImportRequest;

import java.util.Arrays;

public class DCRemoteLicenseService implements DBPLicenseService {

    /**
     * Created once in the constructor from the given configuration and shared by every method that
     * talks to the server.
     */
    private final DCLicenseClient dcLicenceClient;

    public DCRemoteLicenseService(
        DCClientConfiguration dcClientConfiguration
    ) {
        this.dcLicenceClient = new DCLicenseClient(dcClientConfiguration);
    }

    @Override
    public LMLicense getActiveProductLicense(
        boolean forceRefresh
    ) throws LMException {
        DCLicense license = dcLicenceClient.getActiveProductLicense(forceRefresh);
        // A null from the client is returned as null without calling the converter.
        if (license == null) {
            return null;
        }
        return DCLicense.toLMLicense(license);
    }

    @Override
    public LMLicense[] getAllProductLicenses(
    ) throws LMException {
        // Converts each element of the client's array in order, so an empty array yields an empty
        // LMLicense array.
        return Arrays.stream(dcLicenceClient.getAllProductLicenses())
            .map(DCLicense::toLMLicense)
            .toArray(LMLicense[]::new);
    }

    @Override
    public LMLicense importProductLicense(
        String base64LicenseKey
    ) throws LMException {
        // Wraps the base64 key string in a DCLicenseImportRequest through its builder, sends it to
        // the client and converts the DCLicense that comes back.
        return DCLicense.toLMLicense(
            dcLicenceClient.importProductLicense(
                DCLicenseImportRequest.builder(
                    base64LicenseKey
                ).build()
            )
        );
    }

    @Override
    public LMProduct getActiveProduct(
    ) throws LMException {
        return dcLicenceClient.getActiveProduct();
    }

    @Override
    public boolean invalidateActiveLicense(
        boolean tryOnline
    ) throws LMException {
        return dcLicenceClient.invalidateLicense();
    }

    @Override
    public String getActiveLicenseStatus(
    ) throws LMException {
        return dcLicenceClient.getActiveLicenseStatus();
    }

    @Override
    public void validateLicense(
        LMLicense license
    ) throws LMException {

    }

    @Override
    public String getLicenseStatus(
        LMLicense license
    ) throws LMException {
        return "Ok";
    }

    @Override
    public LMSubscription getSubscriptionInfo(
        LMLicense licence
    ) throws LMException {
        return null;
    }

    @Override
    public LMReleaseInfo getReleaseInfo(
        LMLicense license
    ) {
        return null;
    }

    @Override
    public void deleteLicense(
        LMLicense license
    ) throws LMException {
        throw new LMException("Not implemented");
    }

    @Override
    public void deleteLicense(
        String licenseId
    ) throws LMException {
        // Deletion by id goes to the client, while the overload that takes an LMLicense throws
        // instead.
        dcLicenceClient.deleteLicense(licenseId);
    }

    @Override
    public LMLicense refreshProductLicense(
        LMLicense license
    ) throws LMException {
        // Every call throws LMException, so callers must be ready for refresh to fail.
        throw new LMException("License refresh is not supported");
    }

    @Override
    public String getActiveEncodedLicense(
    ) throws LMException {
        // Returns the client's encoded license string unchanged.
        return dcLicenceClient.getActiveEncodedLicense();
    }
}
