package com.renritor.model.auth;

/**
 * A named API token of the current user. The token value is only sent back when it is created.
 */
public class SMAPIToken {

    private final String tokenName;
    private final String token;

    public SMAPIToken(String tokenName, String token) {
        this.tokenName = tokenName;
        this.token = token;
    }

    public String getTokenName() {
        return tokenName;
    }

    public String getToken() {
        return token;
    }
}
