// Stand-in for the host platform's SMUserTeam: only the members this project uses.
package org.jkiss.dbeaver.model.security.user;

public class SMUserTeam extends SMTeam {

    private final String teamRole;

    public SMUserTeam(String teamId, String name, String description, String teamRole) {
        super(teamId, name, description);
        this.teamRole = teamRole;
    }

    public String getTeamRole() {
        return teamRole;
    }
}
