package com.renritor.remote.client.dc;

import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.MSServiceType;
import com.renritor.remote.client.dc.model.DCConfigurationService;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;

/**
 * REST client for the configuration endpoints. Every request passes through the interceptors set
 * up in the constructor.
 */
public class DCConfigurationClient
    extends AbstractRemoteClient
    implements DCConfigurationService {

    public DCConfigurationClient(
        DCClientConfiguration dcClientConfiguration
    ) {
        // Interceptors are given in this order: auth, trusted service, application instance.
        // DCDeployInfoClient puts trusted service first and also adds a user agent interceptor.
        super(
            dcClientConfiguration.getApiUrl(),
            List.of(
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(),
                    dcClientConfiguration.getCredentialsProvider()),
                new DCTrustedServiceInterceptor(dcClientConfiguration.getDcCertificate()),
                new ApplicationInstanceInterceptor(dcClientConfiguration.getApplicationId())
            )
        );
    }

    @Override
    public Map<String, Object> getServiceConfiguration(MSServiceType serviceType) throws DBException {
        // The URL segment comes from serviceType.toString(), so changing that string form changes
        // the endpoint path.
        return executeGetRequest(
            buildEndpointUrl("configurations", "service", serviceType.toString()),
            new TypeToken<HashMap<String, Object>>() {
            }.getType()
        );
    }

    @Override
    public void saveServiceConfiguration(MSServiceType serviceType, Map<String, Object> configurationProperties) throws DBException {
        // Same path as getServiceConfiguration, but POST. The empty Map.of() is passed for the
        // second argument, and Void.class means no result value is used.
        executePostRequest(
            buildEndpointUrl("configurations", "service", serviceType.toString()),
            Map.of(),
            configurationProperties,
            Void.class
        );
    }

    @Override
    public void updateCommonConfiguration(Map<String, Object> configurationProperties) throws DBException {
        // Sends only the given properties to the common configuration endpoint. Nothing is
        // returned.
        executePostRequest(
            buildEndpointUrl("configurations", "common"),
            Map.of(),
            configurationProperties,
            Void.class
        );
    }

    @Override
    public DCUserConfiguration getUserConfiguration() throws DBException {
        return executeGetRequest(
            buildEndpointUrl("configurations", "user"),
            DCUserConfiguration.class
        );
    }

    @Override
    public DCApplicationConfiguration getApplicationConfiguration() throws DBException {
        return executeGetRequest(
            buildEndpointUrl("configurations", "application"),
            DCApplicationConfiguration.class
        );
    }
}
