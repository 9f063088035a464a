// Stand-in for the host platform's SMObjectPermissionsGrant: only the members this project uses.
package org.jkiss.dbeaver.model.security;

import org.jkiss.dbeaver.model.security.user.SMObjectPermissions;

public class SMObjectPermissionsGrant {

    private final String subjectId;
    private final SMObjectPermissions objectPermissions;

    public SMObjectPermissionsGrant(String subjectId, SMObjectPermissions objectPermissions) {
        this.subjectId = subjectId;
        this.objectPermissions = objectPermissions;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public SMObjectPermissions getObjectPermissions() {
        return objectPermissions;
    }
}
