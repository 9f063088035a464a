// Stand-in for the host platform's SMAuthInfo: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;

public class SMAuthInfo {

    private SMAuthStatus authStatus;
    private String error;
    private String authId;
    private String smAccessToken;
    private String smRefreshToken;
    private SMAuthPermissions authPermissions;

    public SMAuthInfo(SMAuthStatus authStatus, String error, String authId, String smAccessToken,
                      String smRefreshToken, SMAuthPermissions authPermissions) {
        this.authStatus = authStatus;
        this.error = error;
        this.authId = authId;
        this.smAccessToken = smAccessToken;
        this.smRefreshToken = smRefreshToken;
        this.authPermissions = authPermissions;
    }

    public SMAuthStatus getAuthStatus() {
        return authStatus;
    }

    public String getError() {
        return error;
    }

    public String getAuthId() {
        return authId;
    }

    public String getSmAccessToken() {
        return smAccessToken;
    }

    public String getSmRefreshToken() {
        return smRefreshToken;
    }

    public SMAuthPermissions getAuthPermissions() {
        return authPermissions;
    }
}
