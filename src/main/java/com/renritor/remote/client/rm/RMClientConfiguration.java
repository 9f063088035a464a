/*
 * Extends the shared remote client configuration with the server API descriptor that RMClientBase
 * needs. Instances come only from the nested Builder. Its inherited setters fill the common
 * fields, and build passes those fields plus serverAPI to the private constructor.
 */
package com.renritor.remote.client.rm;

import com.renritor.model.auth.SMServerAPI;
import com.renritor.remote.client.AbstractRemoteClientConfiguration;
import com.renritor.remote.client.RefreshSMSessionFunction;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

public class RMClientConfiguration extends AbstractRemoteClientConfiguration {
    private final SMServerAPI serverAPI;

    private RMClientConfiguration(
        @NotNull String apiUrl,
        @NotNull SMCredentialsProvider credentialsProvider,
        RefreshSMSessionFunction refreshSMSessionFunction,
        String dcCertificate,
        String applicationId,
        int initRetryRequestDuration,
        SMServerAPI serverAPI
    ) {
        super(apiUrl, credentialsProvider, refreshSMSessionFunction, dcCertificate, applicationId, initRetryRequestDuration);
        this.serverAPI = serverAPI;
    }

    public SMServerAPI getServerAPI() {
        return serverAPI;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends AbstractRemoteClientConfiguration.AbstractBuilder<Builder, RMClientConfiguration> {
        /**
         * Stays null unless setServerAPI is called before build, since nothing here rejects a
         * missing value.
         */
        private SMServerAPI serverAPI = null;

        private Builder() {
        }

        @Override
        public RMClientConfiguration build() {
            return new RMClientConfiguration(
                    apiUrl,
                    credentialsProvider,
                    refreshSMSessionFunction,
                    dcCertificate,
                    applicationId,
                    initRetryRequestDuration,
                    serverAPI);
        }

        public Builder setServerAPI(SMServerAPI serverAPI) {
            this.serverAPI = serverAPI;
            return this;
        }

        /**
         * Returns this typed as Builder, so the inherited fluent setters of AbstractBuilder yield
         * the concrete builder and can be chained with setServerAPI before build.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
