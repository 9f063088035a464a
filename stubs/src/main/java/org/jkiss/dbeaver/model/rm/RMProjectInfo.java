// Stand-in for the host platform's RMProjectInfo: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

public class RMProjectInfo {

    private final String name;
    private final String description;

    public RMProjectInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
