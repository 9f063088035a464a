/*
 * Holds the settings a remote client is built from: server URL, credentials provider, session
 * refresh callback, certificate, application id and retry duration. All fields are final, so a
 * configuration never changes once built. A self-typed builder collects values through chained
 * setters or by copying another configuration with from(), and a concrete subclass's build() turns
 * them into its own configuration type.
 */
package com.renritor.remote.client;

import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

/**
 * Settings every remote client is built from.
 */
public abstract class AbstractRemoteClientConfiguration {

    private final String apiUrl;
    private final SMCredentialsProvider credentialsProvider;
    private final RefreshSMSessionFunction refreshSMSessionFunction;
    private final String dcCertificate;
    private final String applicationId;
    private final int initRetryRequestDuration;

    /**
     * Arguments are stored as given, with no checks, so null strings and any int value pass
     * straight through.
     */
    protected AbstractRemoteClientConfiguration(String apiUrl, SMCredentialsProvider credentialsProvider,
                                                RefreshSMSessionFunction refreshSMSessionFunction,
                                                String dcCertificate, String applicationId,
                                                int initRetryRequestDuration) {
        this.apiUrl = apiUrl;
        this.credentialsProvider = credentialsProvider;
        this.refreshSMSessionFunction = refreshSMSessionFunction;
        this.dcCertificate = dcCertificate;
        this.applicationId = applicationId;
        this.initRetryRequestDuration = initRetryRequestDuration;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public SMCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public RefreshSMSessionFunction getRefreshSMSessionFunction() {
        return refreshSMSessionFunction;
    }

    public String getDcCertificate() {
        return dcCertificate;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public int getInitRetryRequestDuration() {
        return initRetryRequestDuration;
    }

    /**
     * Builder base; B is the concrete builder, C the configuration it builds.
     */
    public abstract static class AbstractBuilder<B extends AbstractBuilder<B, C>, C extends AbstractRemoteClientConfiguration> {
        /**
         * These fields are protected so subclass builders can read them in build(). dcCertificate,
         * applicationId and initRetryRequestDuration have no setter here, so only from() or a
         * subclass fills them. Until then they stay null, or 0 for the int.
         */
        protected String apiUrl;
        protected SMCredentialsProvider credentialsProvider;
        protected RefreshSMSessionFunction refreshSMSessionFunction;
        protected String dcCertificate;
        protected String applicationId;
        protected int initRetryRequestDuration;

        public B setApiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return getThis();
        }

        public B setCredentialsProvider(SMCredentialsProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
            return getThis();
        }

        public B setRefreshSMSessionFunction(RefreshSMSessionFunction refreshSMSessionFunction) {
            this.refreshSMSessionFunction = refreshSMSessionFunction;
            return getThis();
        }

        /**
         * Copies the common settings of another configuration.
         */
        public B from(AbstractRemoteClientConfiguration configuration) {
            // All six fields are overwritten, including any set earlier in the chain. Call setters
            // after from() to override copied values.
            this.apiUrl = configuration.getApiUrl();
            this.credentialsProvider = configuration.getCredentialsProvider();
            this.refreshSMSessionFunction = configuration.getRefreshSMSessionFunction();
            this.dcCertificate = configuration.getDcCertificate();
            this.applicationId = configuration.getApplicationId();
            this.initRetryRequestDuration = configuration.getInitRetryRequestDuration();
            return getThis();
        }

        public abstract C build();

        /**
         * Every setter returns getThis() typed as B. A chain like
         * setApiUrl(u).setCredentialsProvider(p) therefore keeps the concrete builder type, and
         * subclass setters can follow in the same chain.
         */
        protected abstract B getThis();
    }
}
