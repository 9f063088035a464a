/*
 * Declares calls to create an OAuth state string, fetch an access token by a state string, and
 * save a token, plus relative endpoint paths built from shared segments.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.remote.model.dc.oauth.DCSaveAccessTokenRequest;

import org.jkiss.dbeaver.DBException;

/**
 * Interface for external systems to create auth external token.
 */
public interface DCOAuthExternalTokenService {
    String DB_OAUTH_ENDPOINT_URL = "oauth/db";

    String STATE_ENDPOINT_URL = "state";

    String TOKEN_ENDPOINT_URL = "token";

    /**
     * Appending the char '/' to a String concatenates, giving "oauth/db/state"; TOKEN_ENDPOINTS
     * likewise gives "oauth/db/token".
     */
    String STATE_ENDPOINTS = DB_OAUTH_ENDPOINT_URL + '/' + STATE_ENDPOINT_URL;

    String TOKEN_ENDPOINTS = DB_OAUTH_ENDPOINT_URL + '/' + TOKEN_ENDPOINT_URL;

    String createOAuthState() throws DBException;

    String getOAuthAccessToken(String oAuthState) throws DBException;

    void saveOAuthAccessToken(DCSaveAccessTokenRequest request) throws DBException;

}
