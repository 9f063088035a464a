/*
 * Pairs an auth provider id with a credentials map for a user credential update. The provider id
 * is fixed in builder() and the map is optional. build() passes both to the private constructor,
 * which rejects a null provider id.
 */
package com.renritor.remote.client.dc.model.user;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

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
         * Starts as an immutable empty map, so unset credentials are empty rather than null.
         * Calling setCredentials(null) still stores null, since nothing checks the map.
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
            return new DCUserUpdateCredentialsRequest(
                authProviderId,
                credentials
            );
        }
    }
}
