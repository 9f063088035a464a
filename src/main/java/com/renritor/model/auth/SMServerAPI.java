package com.renritor.model.auth;

/**
 * Description of the remote security server's API, as reported by "auth/api".
 */
public class SMServerAPI {

    private final String serverVersion;

    public SMServerAPI(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }
}
