/*
 * Immutable pair of an OAuth client's id and display name, both fixed by the constructor.
 */
package com.renritor.model.auth.oauth;

/**
 * An OAuth client registered on the server.
 */
public class OAuthClient {

    /**
     * The id that OAuthStorageController uses to fetch and delete the client.
     */
    private final String clientId;
    private final String clientName;

    public OAuthClient(String clientId, String clientName) {
        this.clientId = clientId;
        this.clientName = clientName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }
}
