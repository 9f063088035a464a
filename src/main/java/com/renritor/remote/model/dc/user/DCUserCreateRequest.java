/*
 * Immutable request describing a user to create: an id, a string-to-string map of meta parameters,
 * an auth role and an enabled flag. The builder takes the id, meta parameters and role when
 * created and lets only the enabled flag change afterward; build passes all four values unchecked
 * to the private constructor.
 */
package com.renritor.remote.model.dc.user;

import java.util.Map;

/**
 * The user create request
 */
public class DCUserCreateRequest {

    private final String userId;
    private final Map<String, String> metaParameters;
    private final boolean enabled;
    private final String authRole;

    private DCUserCreateRequest(
        String userId,
        Map<String, String> metaParameters,
        boolean enabled,
        String authRole
    ) {
        this.userId = userId;
        // The map reference is stored as passed to builder, with no copy and no null check.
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

    public static Builder builder(String userId, Map<String, String> metaParameters, String authRole) {
        return new Builder(userId, metaParameters, authRole);
    }

    public static final class Builder {

        private final String userId;
        private final Map<String, String> metaParameters;
        /**
         * Starts as true, so the user is created enabled unless setEnabled(false) is called before
         * build.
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
            return new DCUserCreateRequest(userId, metaParameters, enabled, authRole);
        }
    }
}
