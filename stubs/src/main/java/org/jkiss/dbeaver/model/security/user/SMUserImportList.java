// Stand-in for the host platform's SMUserImportList: only the members this project uses.
package org.jkiss.dbeaver.model.security.user;

import java.util.List;

public class SMUserImportList {

    private final List<SMUserProvisioning> users;
    private final String authRole;

    public SMUserImportList(List<SMUserProvisioning> users, String authRole) {
        this.users = users;
        this.authRole = authRole;
    }

    public List<SMUserProvisioning> getUsers() {
        return users;
    }

    public String getAuthRole() {
        return authRole;
    }
}
