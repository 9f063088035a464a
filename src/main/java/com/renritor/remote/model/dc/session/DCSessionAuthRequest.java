/*
 * Carries everything needed to authenticate a session: provider id and configuration, user
 * credentials, app and previous session ids, a force-logout flag, session parameters and a session
 * type. Only the app session id is fixed in builder(), and the rest have setters. build() passes
 * all eight values to the private constructor, which requires a non-null provider id and
 * credentials.
 */
package com.renritor.remote.model.dc.session;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.jkiss.dbeaver.model.auth.SMSessionType;

public class DCSessionAuthRequest {

    private final String authProviderId;
    private final String authProviderConfigurationId;
    private final Map<String, Object> userCredentials;
    private final String appSessionId;
    private final String previousSmSessionId;
    private final boolean forceSessionsLogout;
    private final Map<String, Object> sessionParameters;
    private final SMSessionType sessionType;

    private DCSessionAuthRequest(
        String authProviderId,
        String authProviderConfigurationId,
        Map<String, Object> userCredentials,
        String appSessionId,
        String previousSmSessionId,
        boolean forceSessionsLogout,
        Map<String, Object> sessionParameters,
        SMSessionType sessionType
    ) {
        // These checks run only in build(). Because the builder defaults both fields to non-null
        // values, they throw only when a caller passes null to setAuthProviderId or
        // setUserCredentials.
        this.authProviderId = Objects.requireNonNull(authProviderId, "The auth provider id is null");
        this.authProviderConfigurationId = authProviderConfigurationId;
        this.userCredentials = Objects.requireNonNull(userCredentials, "The user credentials id is null");
        this.appSessionId = appSessionId;
        this.previousSmSessionId = previousSmSessionId;
        this.forceSessionsLogout = forceSessionsLogout;
        this.sessionParameters = sessionParameters;
        this.sessionType = sessionType;
    }

    public String getAuthProviderId() {
        return authProviderId;
    }

    public Map<String, Object> getUserCredentials() {
        return userCredentials;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public Map<String, Object> getSessionParameters() {
        return sessionParameters;
    }

    public SMSessionType getSessionType() {
        return sessionType;
    }

    public static Builder builder(String appSessionId) {
        return new Builder(appSessionId);
    }

    public String getAuthProviderConfigurationId() {
        return authProviderConfigurationId;
    }

    public String getPreviousSmSessionId() {
        return previousSmSessionId;
    }

    public boolean isForceSessionsLogout() {
        return forceSessionsLogout;
    }

    public static final class Builder {

        /**
         * The only value required up front. It is not null-checked, so builder(null) produces a
         * request whose getAppSessionId returns null.
         */
        private final String appSessionId;
        private String authProviderId = "";
        private String authProviderConfigurationId;
        private String previousSmSessionId;
        /**
         * Defaults to false unless setForceSessionsLogout(true) is called, and the constructor
         * copies it as is.
         */
        private boolean forceSessionsLogout;
        /**
         * Both maps default to immutable empty maps, so a request built without them has empty
         * credentials and parameters. Callers cannot add entries to those defaults.
         */
        private Map<String, Object> userCredentials = Collections.emptyMap();
        private Map<String, Object> sessionParameters = Collections.emptyMap();
        /**
         * Has no default; sessionType, authProviderConfigurationId and previousSmSessionId stay
         * null unless their setters are called.
         */
        private SMSessionType sessionType;

        private Builder(String appSessionId) {
            this.appSessionId = appSessionId;
        }

        public Builder setAuthProviderId(String authProviderId) {
            this.authProviderId = authProviderId;
            return this;
        }

        public Builder setAuthProviderConfigurationId(String authProviderConfigurationId) {
            this.authProviderConfigurationId = authProviderConfigurationId;
            return this;
        }

        public Builder setUserCredentials(Map<String, Object> userCredentials) {
            this.userCredentials = userCredentials;
            return this;
        }

        public Builder setPreviousSmSessionId(String previousSmSessionId) {
            this.previousSmSessionId = previousSmSessionId;
            return this;
        }

        public Builder setForceSessionsLogout(boolean forceSessionsLogout) {
            this.forceSessionsLogout = forceSessionsLogout;
            return this;
        }

        public Builder setSessionParameters(Map<String, Object> sessionParameters) {
            this.sessionParameters = sessionParameters;
            return this;
        }

        public Builder setSessionType(SMSessionType sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current values, so one builder can
         * yield several requests. Values set between two calls appear only in the later requests.
         */
        public DCSessionAuthRequest build() {
            return new DCSessionAuthRequest(
                authProviderId,
                authProviderConfigurationId,
                userCredentials,
                appSessionId,
                previousSmSessionId,
                forceSessionsLogout,
                sessionParameters,
                sessionType
            );
        }
    }
}
