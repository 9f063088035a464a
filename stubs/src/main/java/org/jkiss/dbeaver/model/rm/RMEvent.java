// Stand-in for the host platform's RMEvent: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

/**
 * A change in the resource manager: a project or resource added or deleted.
 */
public class RMEvent {

    public enum Action {
        PROJECT_ADD,
        RESOURCE_ADD,
        RESOURCE_DELETE
    }

    private final Action action;
    private final RMProject project;
    private final String resourcePath;

    public RMEvent(Action action, RMProject project) {
        this(action, project, null);
    }

    public RMEvent(Action action, RMProject project, String resourcePath) {
        this.action = action;
        this.project = project;
        this.resourcePath = resourcePath;
    }

    public Action getAction() {
        return action;
    }

    public RMProject getProject() {
        return project;
    }

    public String getResourcePath() {
        return resourcePath;
    }
}
