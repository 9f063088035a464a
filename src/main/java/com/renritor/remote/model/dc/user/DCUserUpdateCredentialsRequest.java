/*
 * Immutable request carrying new credentials for a user under one auth provider. The builder takes
 * the provider id when created and an optional credentials map; the null check on the provider id
 * runs only in the private constructor, so builder(null) succeeds and build then throws
 * NullPointerException.
 */
package com.renritor.remote.model.dc.user;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * The user credentials update request
 */
public class DCUserUpdateCredentialsRequest {

    private final String authProviderId;
    private final Map<String, Object> credentials;

    private DCUserUpdateCredentialsRequest(String authProviderId, Map<String, Object> credentials) {
        this.authProviderId = Objects.requireNonNull(authProviderId, "The auth provider id is null");
        this.credentials = credentials;
    }

    public String getAuthProviderId() {
        return authProviderId;
    }

    public Map<String, Object> getCredentials() {
        return credentials;
    }

    public static Builder builder(String authProviderId) {
        return new Builder(authProviderId);
    }

    public static final class Builder {

        private final String authProviderId;
        /**
         * Starts as an immutable empty map, so omitting setCredentials sends no credential values
         * instead of null.
         */
        private Map<String, Object> credentials = Collections.emptyMap();

        private Builder(String authProviderId) {
            this.authProviderId = authProviderId;
        }

        public Builder setCredentials(Map<String, Object> credentials) {
            this.credentials = credentials;
            return this;
        }

        public DCUserUpdateCredentialsRequest build() {
            return new DCUserUpdateCredentialsRequest(authProviderId, credentials);
        }
    }
}
