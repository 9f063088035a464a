/*
 * Declares the authentication calls, which cover login, current permissions, available providers,
 * status polling, logout, token refresh and session restore, along with their relative endpoint
 * paths. Most combined paths join "auth" and a segment with "/".
 */
package com.renritor.remote.client.dc.model;

import com.renritor.remote.model.dc.session.DCSessionAuthRequest;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.security.SMAuthProviderDescriptor;
import org.jkiss.dbeaver.model.security.SMTokens;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;

public interface DCAuthService {
    String AUTH_ENDPOINT_URL = "auth";
    String LOGOUT_ENDPOINT_URL = "logout";
    String REFRESH_ENDPOINT_URL = "refresh";
    String RESTORE_ENDPOINT_URL = "restore";
    String INFO_ENDPOINT_URL = "info";
    String DB_INFO_ENDPOINT_URL = "dbinfo";
    String PROVIDERS_ENDPOINT_URL = "providers";
    String STATUS_ENDPOINT_URL = "status";
    String PING_ENDPOINT_URL = "ping";
    String API_ENDPOINT_URL = "api";

    /**
     * This gives "auth/logout", and the other paths that start with AUTH_ENDPOINT_URL follow the
     * same pattern.
     */
    String LOGOUT_ENDPOINTS = AUTH_ENDPOINT_URL + "/" + LOGOUT_ENDPOINT_URL;
    String AUTH_REFRESH_ENDPOINTS = AUTH_ENDPOINT_URL + "/" + REFRESH_ENDPOINT_URL;
    String AUTH_RESTORE_ENDPOINTS = AUTH_ENDPOINT_URL + "/" + RESTORE_ENDPOINT_URL;
    String PING_ENDPOINTS = AUTH_ENDPOINT_URL + "/" + PING_ENDPOINT_URL;
    String API_ENDPOINTS = AUTH_ENDPOINT_URL + "/" + API_ENDPOINT_URL;
    String DB_INFO_ENDPOINTS = AUTH_ENDPOINT_URL + "/" + DB_INFO_ENDPOINT_URL;
    /**
     * Gives "ws/auth", the only path here with a prefix in front of "auth".
     */
    String AUTH_WEBSOCKET_URL = "ws" + "/" + AUTH_ENDPOINT_URL;
    // ==========================
    // Security - auth controller
    // ==========================

    SMAuthInfo authenticate(DCSessionAuthRequest sessionAuthParams)
        throws DBException;

    SMAuthPermissions currentAuthInfo() throws DBException;

    SMAuthProviderDescriptor[] getAvailableAuthProviders() throws DBException;

    /**
     * Looks up a status by the auth id rather than by a session.
     */
    SMAuthInfo getAuthStatus(String authId) throws DBException;

    void logout() throws DBException;

    /**
     * Exchanges a refresh token for a new SMTokens value.
     */
    SMTokens refreshSession(String refreshToken) throws DBException;

    SMAuthInfo restoreUserSession(String sessionId) throws DBException;

}
