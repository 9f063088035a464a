// Stand-in for the host platform's SMTeamMemberInfo: only the members this project uses.
package org.jkiss.dbeaver.model.security;

public class SMTeamMemberInfo {

    private final String userId;
    private final String teamRole;

    public SMTeamMemberInfo(String userId, String teamRole) {
        this.userId = userId;
        this.teamRole = teamRole;
    }

    public String getUserId() {
        return userId;
    }

    public String getTeamRole() {
        return teamRole;
    }
}
