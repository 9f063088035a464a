package com.renritor.remote.client.dc.internal;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMProduct;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.dc.model.DCLicenseService;
import com.renritor.remote.client.dc.model.license.DCLicense;
import com.renritor.remote.client.dc.model.license.DCLicenseImportRequest;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;

import java.util.List;

import org.jkiss.utils.MapUtils;

/**
 * License client. Every method turns any exception into LMException, so callers never see
 * DBException or runtime exceptions from this class.
 */
public class DCLicenseClient extends AbstractRemoteClient implements DCLicenseService {

    private static final String LICENSES = "licenses";

    public DCLicenseClient(DCClientConfiguration dcClientConfiguration) {
        // Unlike the other clients, this one adds ApplicationInstanceInterceptor, so requests also
        // carry the configured application id.
        super(dcClientConfiguration.getApiUrl(), List.of(
            new DCTrustedServiceInterceptor(dcClientConfiguration.getDcCertificate()),
            new DCAuthInterceptor(dcClientConfiguration.getRefreshSMSessionFunction(), dcClientConfiguration.getCredentialsProvider()),
            new DCUserAgentInterceptor(),
            new ApplicationInstanceInterceptor(dcClientConfiguration.getApplicationId())
        ));
    }

    @Override
    public DCLicense getActiveProductLicense(boolean validate) throws LMException {
        try {
            String url = buildEndpointUrl(LICENSES, "active");
            return executeGetRequest(url, MapUtils.of("validate", validate), DCLicense.class);
        } catch (Exception e) {
            // Keeps the cause's message. importProductLicense, invalidateLicense and
            // getActiveLicenseStatus use fixed messages instead.
            throw new LMException(e.getMessage(), e);
        }
    }

    @Override
    public String getActiveEncodedLicense() throws LMException {
        try {
            String url = buildEndpointUrl(LICENSES, "encoded");
            return executeGetRequest(url, MapUtils.of(), String.class);
        } catch (Exception e) {
            throw new LMException(e.getMessage(), e);
        }
    }

    @Override
    public DCLicense[] getAllProductLicenses() throws LMException {
        try {
            return executeGetRequestVal(LICENSES, DCLicense[].class);
        } catch (Exception e) {
            throw new LMException(e.getMessage(), e);
        }
    }

    @Override
    public DCLicense importProductLicense(DCLicenseImportRequest request) throws LMException {
        try {
            return executePostRequestVal(LICENSES, request, DCLicense.class);
        } catch (Exception e) {
            // The cause's message is replaced by a fixed text, so the detail is only available
            // through the wrapped cause.
            throw new LMException("Error importing license", e);
        }
    }

    @Override
    public boolean invalidateLicense() throws LMException {
        try {
            // Invalidation is requested with GET on "licenses/invalidate", and the server's
            // Boolean is returned.
            String url = buildEndpointUrl(LICENSES, "invalidate");
            return executeGetRequestVal(url, Boolean.class);
        } catch (Exception e) {
            throw new LMException("Error invalidating license", e);
        }
    }

    @Override
    public String getActiveLicenseStatus() throws LMException {
        try {
            String url = buildEndpointUrl(LICENSES, "status");
            return executeGetRequest(url, String.class);
        } catch (Exception e) {
            throw new LMException("Error reading active license status", e);
        }
    }

    /**
     * This method is not part of DCLicenseService, so it can only be reached through
     * DCLicenseClient itself.
     */
    public LMProduct getActiveProduct() throws LMException {
        try {
            String url = buildEndpointUrl(LICENSES, "product");
            return executeGetRequest(url, LMProduct.class);
        } catch (Exception e) {
            throw new LMException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteLicense(String licenseId) throws LMException {
        try {
            // The license id goes as a query parameter on "licenses", not as a path segment.
            executeDeleteRequest(
                LICENSES,
                MapUtils.of("licenseId", licenseId),
                Void.class
            );
        } catch (Exception e) {
            throw new LMException(e.getMessage(), e);
        }
    }
}
