/*
 * Persistence for the OAuth flow. Clients are listed and are read or deleted by id. Authorization
 * requests are saved, read, approved, consumed and deleted by their code. Token grants are saved,
 * looked up by access token, and refreshed from a refresh token together with the client id and
 * resource.
 */
package com.renritor.model.auth.oauth;

import java.util.List;

import org.jkiss.dbeaver.DBException;

/**
 * Storage of OAuth clients, authorization requests and token grants.
 */
public interface OAuthStorageController {

    List<OAuthClient> getOAuthClients() throws DBException;

    OAuthClient getOAuthClient(String clientId) throws DBException;

    void saveOAuthClient(OAuthClient client) throws DBException;

    void deleteOAuthClient(String clientId) throws DBException;

    void saveOAuthAuthRequest(OAuthAuthRequest request) throws DBException;

    OAuthAuthRequest getOAuthAuthRequest(String code) throws DBException;

    boolean approveOAuthAuthRequest(String code) throws DBException;

    OAuthAuthRequest consumeOAuthAuthRequest(String code) throws DBException;

    void deleteOAuthAuthRequest(String code) throws DBException;

    void saveOAuthTokenGrant(OAuthTokenGrant grant) throws DBException;

    OAuthTokenGrant getOAuthTokenGrant(String accessToken) throws DBException;

    OAuthTokenGrant refreshOAuthTokenGrant(String refreshToken, String clientId, String resource) throws DBException;
}
