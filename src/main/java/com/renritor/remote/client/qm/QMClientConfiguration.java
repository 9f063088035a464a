/*
 * Holds the connection settings for remote clients in this package, such as the API URL,
 * credentials provider, session refresh function, certificate, application id and initial retry
 * duration. All of these fields live in the shared parent class. Instances can only be created
 * through the nested builder.
 */
package com.renritor.remote.client.qm;

import com.renritor.remote.client.AbstractRemoteClientConfiguration;
import com.renritor.remote.client.RefreshSMSessionFunction;

import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

public class QMClientConfiguration extends AbstractRemoteClientConfiguration {

    /**
     * The constructor is private, so the builder's build method is the only way to get an
     * instance; every value is passed straight to the parent unchanged.
     */
    private QMClientConfiguration(
            String apiUrl,
            SMCredentialsProvider credentialsProvider,
            RefreshSMSessionFunction refreshSMSessionFunction,
            String dcCertificate,
            String applicationId,
            int initRetryRequestDuration
    ) {
        super(apiUrl, credentialsProvider, refreshSMSessionFunction, dcCertificate, applicationId, initRetryRequestDuration);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends AbstractBuilder<Builder, QMClientConfiguration> {

        private Builder() {
        }

        /**
         * Copies whatever the builder's inherited setters have stored, so any value that was never
         * set reaches the configuration as the field's default.
         */
        @Override
        public QMClientConfiguration build() {
            return new QMClientConfiguration(apiUrl, credentialsProvider, refreshSMSessionFunction, dcCertificate,
                    applicationId, initRetryRequestDuration);
        }

        /**
         * Returns the concrete builder type so that chained setters declared in the generic parent
         * keep returning this builder.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
