// Stand-in for the host platform's SMTeam: only the members this project uses.
package org.jkiss.dbeaver.model.security.user;

public class SMTeam {

    private final String teamId;
    private final String name;
    private final String description;

    public SMTeam(String teamId, String name, String description) {
        this.teamId = teamId;
        this.name = name;
        this.description = description;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
