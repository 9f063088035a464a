/*
 * Holds the remote client settings: API URL, credentials provider, session refresh function,
 * certificate, application id and initial retry duration. Callers can only set them through the
 * nested Builder. Its build() copies the values the builder inherited from AbstractBuilder into
 * the private constructor, and the abstract parent class stores them.
 */
package com.renritor.remote.client.tm.client;

import com.renritor.remote.client.AbstractRemoteClientConfiguration;
import com.renritor.remote.client.RefreshSMSessionFunction;

import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

/**
 * Configuration shared by TMTaskExecutionClient and TMTaskInfoClient. Instances come only from
 * builder().build().
 */
public class TMClientConfiguration extends AbstractRemoteClientConfiguration {

    /**
     * Private, so the builder is the only way to create an instance.
     */
    private TMClientConfiguration(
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

    /**
     * Parameterised with itself, so the setters inherited from AbstractBuilder can return this
     * concrete type.
     */
    public static final class Builder extends AbstractBuilder<Builder, TMClientConfiguration> {

        private Builder() {
        }

        @Override
        public TMClientConfiguration build() {
            return new TMClientConfiguration(apiUrl, credentialsProvider, refreshSMSessionFunction, dcCertificate,
                applicationId, initRetryRequestDuration);
        }

        /**
         * Gives the generic parent a typed reference to this builder for chained calls.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
