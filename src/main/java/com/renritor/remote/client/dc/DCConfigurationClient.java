/*
 * Reads and writes configuration on the remote DC API through the base client's request helpers.
 * The constructor gives the base class the API URL from the configuration and three interceptors.
 * Each method then builds a URL under the "configurations" segment and sends one GET or POST.
 * Service-scoped calls add the service type's string form as the last segment, while common, user
 * and application calls use a fixed segment.
 */
package com.renritor.remote.client.dc;

import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.model.dc.DCApplicationConfiguration;
import com.renritor.remote.model.dc.DCConfigurationService;
import com.renritor.remote.model.dc.DCUserConfiguration;
import com.renritor.remote.model.dc.MSServiceType;
import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;

public class DCConfigurationClient extends AbstractRemoteClient implements DCConfigurationService {

    public DCConfigurationClient(
        DCClientConfiguration dcClientConfiguration
    ) {
        // The interceptor list is an immutable List.of and reaches the base class in this order:
        // auth, trusted-service, then application-instance.
        super(
            dcClientConfiguration.getApiUrl(),
            List.of(
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(),
                    dcClientConfiguration.getCredentialsProvider()
                ),
                new DCTrustedServiceInterceptor(
                    dcClientConfiguration.getDcCertificate()
                ),
                new ApplicationInstanceInterceptor(
                    dcClientConfiguration.getApplicationId()
            ))
        );
    }

    @Override
    public Map<String, Object> getServiceConfiguration(
        MSServiceType serviceType
    ) throws DBException {
        // The anonymous TypeToken subclass keeps the HashMap<String, Object> type argument that
        // erasure would otherwise drop, so Gson can decode the reply as that map. For a service
        // type whose toString gives X, the segments are configurations, service, X.
        return executeGetRequest(
            buildEndpointUrl(
                "configurations",
                "service",
                serviceType.toString()
            ),
            new TypeToken<HashMap<String, Object>>() { }.getType()
        );
    }

    @Override
    public void saveServiceConfiguration(
        MSServiceType serviceType,
        Map<String, Object> configurationProperties
    ) throws DBException {
        // Uses the same URL as the read above. An empty Map.of() comes before the properties map,
        // and Void.class is the result type; the returned value is not used.
        executePostRequest(
            buildEndpointUrl(
                "configurations",
                "service",
                serviceType.toString()
            ),
            Map.of(),
            configurationProperties,
            Void.class
        );
    }

    @Override
    public void updateCommonConfiguration(
        Map<String, Object> configurationProperties
    ) throws DBException {
        executePostRequest(
            buildEndpointUrl(
                "configurations",
                "common"
            ),
            Map.of(),
            configurationProperties,
            Void.class
        );
    }

    @Override
    public DCUserConfiguration getUserConfiguration(
    ) throws DBException {
        return executeGetRequest(
            buildEndpointUrl(
                "configurations",
                "user"
            ),
            DCUserConfiguration.class
        );
    }

    @Override
    public DCApplicationConfiguration getApplicationConfiguration(
    ) throws DBException {
        return executeGetRequest(
            buildEndpointUrl(
                "configurations",
                "application"
            ),
            DCApplicationConfiguration.class
        );
    }
}
