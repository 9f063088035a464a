// Stand-in for the host platform's RMProject: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

import java.util.Arrays;
import java.util.Objects;

public class RMProject extends RMObject {

    private String id;
    private String displayName;
    private String description;
    private String[] projectPermissions;

    public RMProject() {
    }

    /** The callers pass the project's id, which is its name until it is given another. */
    public RMProject(String name) {
        super(name);
        this.id = name;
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

    /** Projects are the same when their ids are. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof RMProject other && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
