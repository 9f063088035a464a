// Stand-in for the host platform's SMProjectPermissions: only the members this project uses.
package org.jkiss.dbeaver.model.security.user;

import java.util.Set;

public class SMProjectPermissions extends SMObjectPermissions {

    public SMProjectPermissions(String projectId, Set<String> permissions) {
        super(projectId, permissions);
    }
}
