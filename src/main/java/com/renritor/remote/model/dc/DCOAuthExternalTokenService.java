/*
 * Declares OAuth token handling for database connections under oauth/db: creating a state string,
 * fetching an access token by state, and saving a token through a request object.
 */
package com.renritor.remote.model.dc;

import com.renritor.remote.model.dc.oauth.DCSaveAccessTokenRequest;

import org.jkiss.dbeaver.DBException;

public interface DCOAuthExternalTokenService {
    String DB_OAUTH_ENDPOINT_URL = "oauth/db";
    String STATE_ENDPOINT_URL = "state";
    String TOKEN_ENDPOINT_URL = "token";
    String STATE_ENDPOINTS = "oauth/db/state";
    String TOKEN_ENDPOINTS = "oauth/db/token";

    String createOAuthState() throws DBException;

    /**
     * Takes a state string, the same type that createOAuthState returns.
     */
    String getOAuthAccessToken(String state) throws DBException;

    void saveOAuthAccessToken(DCSaveAccessTokenRequest request) throws DBException;
}
