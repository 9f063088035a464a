/*
 * Client for the license endpoints of the remote API: each method maps one license operation to a
 * single HTTP call under the licenses path and turns the reply into a license-model type. Requests
 * pass through trusted-service, auth, user-agent and application-instance interceptors, three of
 * them built from the given configuration. The class adds no mutable fields, so its methods need
 * no call order. They differ on failure only in the message: either the caught exception's own
 * message or a fixed text.
 */
package com.renritor.remote.client.dc.internal;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMProduct;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.remote.model.dc.DCLicenseService;
import com.renritor.remote.model.dc.license.DCLicense;
import com.renritor.remote.model.dc.license.DCLicenseImportRequest;
import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;

import java.util.List;

import org.jkiss.utils.MapUtils;

/**
 * Every call converts failures to LMException, so callers see only license-model errors, with the
 * original cause kept.
 */
public class DCLicenseClient extends AbstractRemoteClient implements DCLicenseService {

    /**
     * Base path segment shared by all license endpoints.
     */
    private static final String LICENSES = "licenses";

    public DCLicenseClient(
        DCClientConfiguration dcClientConfiguration
    ) {
        // The auth interceptor takes the session refresh function and credentials provider from
        // the configuration, and the application-instance interceptor takes its application id.
        super(
            dcClientConfiguration.getApiUrl(),
            List.of(
                new DCTrustedServiceInterceptor(
                    dcClientConfiguration.getDcCertificate()
                ),
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(),
                    dcClientConfiguration.getCredentialsProvider()
                ),
                new DCUserAgentInterceptor(),
                new ApplicationInstanceInterceptor(
                    dcClientConfiguration.getApplicationId()
                )
            )
        );
    }

    @Override
    public DCLicense getActiveProductLicense(
        boolean validate
    ) throws LMException {
        // Everything inside this try, URL building included, is covered by the conversion below.
        try {
            // buildEndpointUrl joins the segments, here giving licenses/active.
            String url = buildEndpointUrl(LICENSES, "active");
            // validate is sent as a query parameter on licenses/active.
            return executeGetRequest(
                url,
                MapUtils.of(
                    "validate", validate
                ),
                DCLicense.class
            );
        } catch (Exception e) {
            // Any exception, checked or runtime, is rewrapped with its message and cause intact.
            throw new LMException(e.getMessage(), e);
        }
    }

    @Override
    public String getActiveEncodedLicense(
    ) throws LMException {
        try {
            String url = buildEndpointUrl(LICENSES, "encoded");
            // The encoded license comes back as a plain String, and no query parameters are sent.
            return executeGetRequest(
                url,
                MapUtils.of(),
                String.class
            );
        } catch (Exception e) {
            throw new LMException(e.getMessage(), e);
        }
    }

    @Override
    public DCLicense[] getAllProductLicenses(
    ) throws LMException {
        try {
            // A GET on the bare licenses path returns the array of all licenses.
            return executeGetRequestVal(
                LICENSES,
                DCLicense[].class
            );
        } catch (Exception e) {
            throw new LMException(e.getMessage(), e);
        }
    }

    @Override
    public DCLicense importProductLicense(
        DCLicenseImportRequest licenseImportRequest
    ) throws LMException {
        try {
            // The import request is the POST body. On failure a fixed message is used and the
            // original error is kept as the cause.
            return executePostRequestVal(
                LICENSES,
                licenseImportRequest,
                DCLicense.class
            );
        } catch (Exception e) {
            // A failure with message X becomes an LMException reading Error importing license,
            // with X readable only from the cause.
            throw new LMException(
                "Error importing license",
                e
            );
        }
    }

    @Override
    public boolean invalidateLicense(
    ) throws LMException {
        // The Boolean reply is unboxed inside this try, so a null reply raises
        // NullPointerException here, which is also rethrown as LMException with the fixed message.
        try {
            String url = buildEndpointUrl(
                LICENSES,
                "invalidate"
            );
            // Invalidation is a GET to licenses/invalidate that returns a Boolean.
            return executeGetRequestVal(
                url,
                Boolean.class
            );
        } catch (Exception e) {
            throw new LMException(
                "Error invalidating license",
                e
            );
        }
    }

    @Override
    public String getActiveLicenseStatus(
    ) throws LMException {
        try {
            String url = buildEndpointUrl(LICENSES, "status");
            // The status is returned as the reply string without further conversion.
            return executeGetRequest(
                url,
                String.class
            );
        } catch (Exception e) {
            throw new LMException(
                "Error reading active license status",
                e
            );
        }
    }

    @Override
    public LMProduct getActiveProduct(
    ) throws LMException {
        try {
            String url = buildEndpointUrl(LICENSES, "product");
            return executeGetRequest(
                url,
                LMProduct.class
            );
        } catch (Exception e) {
            // The LMException reuses the caught message, so when that message is null the new one
            // is null too.
            throw new LMException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteLicense(
        String licenseId
    ) throws LMException {
        // Void.class is given as the reply type and nothing reaches the caller, so success means
        // only that no exception was raised.
        try {
            // The license id goes as a query parameter on DELETE "licenses", not as a path
            // segment.
            executeDeleteRequest(
                LICENSES,
                MapUtils.of(
                    "licenseId",
                     licenseId
                ),
                Void.class
            );
        } catch (Exception e) {
            throw new LMException(e.getMessage(), e);
        }
    }
}
