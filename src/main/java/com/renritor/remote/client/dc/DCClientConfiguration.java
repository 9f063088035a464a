/*
 * Immutable client settings for a remote service, created only through Builder. Builder inherits
 * the common fields from AbstractBuilder and adds a certificate flag and an SMServerAPI.
 * builder(SMSessionRemote) fills the credentials, session refresh, server API and URL from an
 * existing session, after which callers may override them before calling build(). Each call to
 * build() copies the builder's current values into a new instance.
 */
package com.renritor.remote.client.dc;

import com.renritor.model.auth.SMServerAPI;
import com.renritor.model.auth.SMSessionRemote;
import com.renritor.remote.client.AbstractRemoteClientConfiguration;
import com.renritor.remote.client.RefreshSMSessionFunction;

import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

public class DCClientConfiguration extends AbstractRemoteClientConfiguration {
    private final boolean useCertificate;
    private final SMServerAPI serverAPI;

    private DCClientConfiguration(String apiUrl, SMCredentialsProvider credentialsProvider,
                                  RefreshSMSessionFunction refreshSMSessionFunction,
                                  String dcCertificate,
                                  String applicationId,
                                  boolean useCertificate,
                                  SMServerAPI smServerAPI,
                                  int initRetryRequestDuration) {
        super(apiUrl, credentialsProvider, refreshSMSessionFunction,
            dcCertificate, applicationId, initRetryRequestDuration);
        this.useCertificate = useCertificate;
        this.serverAPI = smServerAPI;
    }

    public boolean isUseCertificate() {
        return useCertificate;
    }

    public SMServerAPI getServerAPI() {
        return serverAPI;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(SMSessionRemote sessionRemote) {
        // getRemoteCredentialsProvider() is called for each of the two setters. The method
        // reference binds its receiver once, when the reference is created, so refreshes always go
        // to the provider returned at that moment.
        return new Builder()
            .setCredentialsProvider(sessionRemote.getRemoteCredentialsProvider())
            .setRefreshSMSessionFunction(sessionRemote.getRemoteCredentialsProvider()::refreshSMSession)
            .setServerAPI(sessionRemote.getServerApi())
            .setApiUrl(sessionRemote.getRemoteServiceURL());
    }

    public static final class Builder extends AbstractBuilder<Builder, DCClientConfiguration> {
        /**
         * Unless they are set, the built configuration has useCertificate false and a null
         * serverAPI.
         */
        private boolean useCertificate = false;
        private SMServerAPI serverAPI = null;

        private Builder() {
        }

        public Builder setUseCertificate(boolean useCertificate) {
            this.useCertificate = useCertificate;
            return this;
        }

        public Builder setServerAPI(SMServerAPI serverAPI) {
            this.serverAPI = serverAPI;
            return this;
        }

        /**
         * Passes the inherited fields together with this builder's own two fields, in the order
         * the private constructor expects.
         */
        @Override
        public DCClientConfiguration build() {
            return new DCClientConfiguration(
                apiUrl,
                credentialsProvider,
                refreshSMSessionFunction,
                dcCertificate,
                applicationId,
                useCertificate,
                serverAPI,
                initRetryRequestDuration
            );
        }

        /**
         * Lets the setters inherited from AbstractBuilder return Builder instead of the base type,
         * so calls can be chained with setUseCertificate and setServerAPI.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
