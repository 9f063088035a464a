package com.renritor.remote.client.rm;

import com.renritor.model.auth.SMServerAPI;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;

import java.util.List;

import org.jkiss.code.NotNull;

/**
 * Base client for RM clients
 */
public abstract class RMClientBase extends AbstractRemoteClient {
    protected final SMServerAPI serverAPI;

    /**
     * Every RM client is built with the same three interceptors, all taken from one configuration.
     * List.of fixes their order and rejects null elements, but each entry here is a freshly
     * constructed object.
     */
    public RMClientBase(@NotNull RMClientConfiguration config) {
        super(config.getApiUrl(), List.of(
            new DCAuthInterceptor(config.getRefreshSMSessionFunction(), config.getCredentialsProvider()),
            new DCTrustedServiceInterceptor(config.getDcCertificate()),
            new ApplicationInstanceInterceptor(config.getApplicationId())
        ));
        // Assigned after the super call, so subclasses can rely on serverAPI only once the base
        // constructor has finished.
        this.serverAPI = config.getServerAPI();
    }
}
