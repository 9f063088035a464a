// Stand-in for the host platform's SMCredentials: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

public class SMCredentials {

    private final String smAccessToken;
    private final String smRefreshToken;
    private final String userId;
    private final String smSessionId;

    public SMCredentials(String smAccessToken, String smRefreshToken, String userId, String smSessionId) {
        this.smAccessToken = smAccessToken;
        this.smRefreshToken = smRefreshToken;
        this.userId = userId;
        this.smSessionId = smSessionId;
    }

    public String getSmAccessToken() {
        return smAccessToken;
    }

    public String getSmRefreshToken() {
        return smRefreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getSmSessionId() {
        return smSessionId;
    }
}
