// Stand-in for the host platform's SMObjectPermissions: only the members this project uses.
package org.jkiss.dbeaver.model.security.user;

import java.util.Set;

public class SMObjectPermissions {

    private final String objectId;
    private final Set<String> permissions;

    public SMObjectPermissions(String objectId, Set<String> permissions) {
        this.objectId = objectId;
        this.permissions = permissions;
    }

    public String getObjectId() {
        return objectId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
