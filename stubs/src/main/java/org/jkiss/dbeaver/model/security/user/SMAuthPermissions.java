// Stand-in for the host platform's SMAuthPermissions: only the members this project uses.
package org.jkiss.dbeaver.model.security.user;

import java.util.Set;

public class SMAuthPermissions {

    private final String userId;
    private final String sessionId;
    private final Set<String> permissions;

    public SMAuthPermissions(String userId, String sessionId, Set<String> permissions) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.permissions = permissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
