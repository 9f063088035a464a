/*
 * Carries what is needed to create a user: an id, string meta parameters, an auth role and an
 * enabled flag. The three required values go into builder(), only the flag has a setter, and
 * build() forwards all four to the private constructor.
 */
package com.renritor.remote.client.dc.model.user;

import java.util.Map;

public class DCUserCreateRequest {

    private final String userId;
    private final Map<String, String> metaParameters;
    private final boolean enabled;
    private final String authRole;

    private DCUserCreateRequest(String userId, Map<String, String> metaParameters, boolean enabled, String authRole) {
        this.userId = userId;
        this.metaParameters = metaParameters;
        this.enabled = enabled;
        this.authRole = authRole;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, String> getMetaParameters() {
        return metaParameters;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAuthRole() {
        return authRole;
    }

    /**
     * None of the three arguments is null-checked here or in the constructor. The map is stored by
     * reference, so later changes to it by the caller are seen through getMetaParameters.
     */
    public static Builder builder(String userId, Map<String, String> metaParameters, String authRole) {
        return new Builder(userId, metaParameters, authRole);
    }

    public static final class Builder {

        private final String userId;
        private final Map<String, String> metaParameters;
        /**
         * Defaults to true, so the request is enabled unless setEnabled(false) is called before
         * build().
         */
        private boolean enabled = true;
        private final String authRole;

        private Builder(String userId, Map<String, String> metaParameters, String authRole) {
            this.userId = userId;
            this.metaParameters = metaParameters;
            this.authRole = authRole;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public DCUserCreateRequest build() {
            return new DCUserCreateRequest(
                userId,
                metaParameters,
                enabled,
                authRole);
        }
    }
}
