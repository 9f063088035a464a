/*
 * Immutable record of one grant: the access and refresh tokens issued to a client for a user and a
 * resource, all set by the constructor.
 */
package com.renritor.model.auth.oauth;

/**
 * Tokens granted to an OAuth client on behalf of a user.
 */
public class OAuthTokenGrant {

    /**
     * The key that OAuthStorageController.getOAuthTokenGrant uses to find this grant.
     */
    private final String accessToken;
    private final String refreshToken;
    private final String clientId;
    private final String userId;
    /**
     * Passed along with the refresh token and client id when the grant is refreshed.
     */
    private final String resource;

    public OAuthTokenGrant(String accessToken, String refreshToken, String clientId, String userId, String resource) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.clientId = clientId;
        this.userId = userId;
        this.resource = resource;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserId() {
        return userId;
    }

    public String getResource() {
        return resource;
    }
}
