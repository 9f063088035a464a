// Stand-in for the host platform's RMProject: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

import java.util.Arrays;

public class RMProject extends RMObject {

    private String id;
    private String displayName;
    private String description;
    private String[] projectPermissions;

    public RMProject() {
    }

    public RMProject(String name) {
        super(name);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProjectPermissions(String[] projectPermissions) {
        this.projectPermissions = projectPermissions;
    }

    public boolean hasProjectPermission(String permission) {
        return projectPermissions != null && Arrays.asList(projectPermissions).contains(permission);
    }
}
