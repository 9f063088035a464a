/*
 * Common base for the resource manager clients. It hands the API URL and a fixed list of auth,
 * user-agent, trusted-service and application-instance interceptors to AbstractRemoteClient, and
 * keeps the server API descriptor for subclasses.
 */
package com.renritor.remote.client.rm;

import com.renritor.model.auth.SMServerAPI;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;

import java.util.List;

import org.jkiss.code.NotNull;

public abstract class RMClientBase extends AbstractRemoteClient {

    /**
     * Copied from the configuration and null if the builder never set it; FileControllerClient
     * passes it to SMClientUtils.isServerLegacy.
     */
    protected final SMServerAPI serverAPI;

    public RMClientBase(@NotNull RMClientConfiguration config) {
        super(
            config.getApiUrl(),
            List.of(
                new DCAuthInterceptor(config.getRefreshSMSessionFunction(), config.getCredentialsProvider()),
                new DCUserAgentInterceptor(),
                new DCTrustedServiceInterceptor(config.getDcCertificate()),
                new ApplicationInstanceInterceptor(config.getApplicationId()))
        );

        this.serverAPI = config.getServerAPI();
    }
}
