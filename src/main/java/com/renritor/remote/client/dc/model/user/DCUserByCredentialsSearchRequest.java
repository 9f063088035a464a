/*
 * Bundles an auth provider id and a map of auth parameters for looking up a user by credentials.
 * Both values are optional on the builder and are passed unchanged to the private constructor.
 */
package com.renritor.remote.client.dc.model.user;

import java.util.Map;

public class DCUserByCredentialsSearchRequest {

    private final String authProviderId;
    private final Map<String, Object> authParameters;

    private DCUserByCredentialsSearchRequest(String authProviderId, Map<String, Object> authParameters) {
        this.authProviderId = authProviderId;
        this.authParameters = authParameters;
    }

    public String getAuthProviderId() {
        return authProviderId;
    }

    public Map<String, Object> getAuthParameters() {
        return authParameters;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String authProviderId;
        /**
         * Both builder fields start as null, so unless their setters are called, the built request
         * returns null from getAuthProviderId and getAuthParameters.
         */
        private Map<String, Object> authParameters;

        private Builder() {
        }

        public Builder setAuthProviderId(String authProviderId) {
            this.authProviderId = authProviderId;
            return this;
        }

        public Builder setAuthParameters(Map<String, Object> authParameters) {
            this.authParameters = authParameters;
            return this;
        }

        public DCUserByCredentialsSearchRequest build() {
            return new DCUserByCredentialsSearchRequest(
                authProviderId,
                authParameters
            );
        }
    }
}
