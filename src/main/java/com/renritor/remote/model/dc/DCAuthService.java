/*
 * Declares authentication. It covers login through a session request, current-user permissions,
 * provider listing, status polling by auth id, logout, refresh-token exchange and session restore.
 * It extends SMAPITokenDecoder. The constants give path segments under auth, the same paths
 * already joined, and a websocket path.
 */
package com.renritor.remote.model.dc;

import com.renritor.model.auth.SMAPITokenDecoder;
import com.renritor.remote.model.dc.session.DCSessionAuthRequest;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.security.SMAuthProviderDescriptor;
import org.jkiss.dbeaver.model.security.SMTokens;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;

public interface DCAuthService extends SMAPITokenDecoder {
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
    String API_TOKEN_ENDPOINT_URL = "api-token";

    /**
     * Each of these equals AUTH_ENDPOINT_URL, a slash and one segment above; for example, auth
     * plus logout gives auth/logout.
     */
    String LOGOUT_ENDPOINTS = "auth/logout";
    String AUTH_REFRESH_ENDPOINTS = "auth/refresh";
    String AUTH_RESTORE_ENDPOINTS = "auth/restore";
    String PING_ENDPOINTS = "auth/ping";
    String API_ENDPOINTS = "auth/api";
    String DB_INFO_ENDPOINTS = "auth/dbinfo";

    /**
     * Starts with ws rather than under auth, so it is not built from AUTH_ENDPOINT_URL.
     */
    String AUTH_WEBSOCKET_URL = "ws/auth";

    /** Returns info about authenticated user */
    SMAuthInfo authenticate(DCSessionAuthRequest request) throws DBException;

    /** Returns info about user who makes current request */
    SMAuthPermissions currentAuthInfo() throws DBException;

    SMAuthProviderDescriptor[] getAvailableAuthProviders() throws DBException;

    /**
     * Takes the auth id and returns an SMAuthInfo, the same type that authenticate returns.
     */
    SMAuthInfo getAuthStatus(String authId) throws DBException;

    void logout() throws DBException;

    /**
     * Returns a new SMTokens for the given refresh token rather than an auth info object.
     */
    SMTokens refreshSession(String refreshToken) throws DBException;

    /**
     * Restores by session id and returns SMAuthInfo, while refreshSession exchanges a refresh
     * token for SMTokens.
     */
    SMAuthInfo restoreUserSession(String sessionId) throws DBException;

}
