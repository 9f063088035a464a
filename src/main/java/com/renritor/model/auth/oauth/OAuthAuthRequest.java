/*
 * Immutable value for one OAuth authorization request: the code it is addressed by, the client and
 * user it belongs to, and whether it is approved, all fixed by the constructor.
 */
package com.renritor.model.auth.oauth;

/**
 * A pending OAuth authorization request, addressed by its code.
 */
public class OAuthAuthRequest {

    private final String code;
    private final String clientId;
    private final String userId;
    private final boolean approved;

    public OAuthAuthRequest(String code, String clientId, String userId, boolean approved) {
        this.code = code;
        this.clientId = clientId;
        this.userId = userId;
        this.approved = approved;
    }

    public String getCode() {
        return code;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isApproved() {
        return approved;
    }
}
