/*
 * Declares team administration: listing, creating, finding, updating and deleting teams, reading
 * members, and setting a user's role in a team. Every method reports failure through DBException.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.remote.client.dc.model.team.DCTeamCreateRequest;
import com.renritor.remote.model.dc.team.DCTeamUpdateRequest;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.security.SMTeamMemberInfo;
import org.jkiss.dbeaver.model.security.user.SMTeam;

// =========
// User team
// =========
public interface DCAdminTeamsService {
    /**
     * The segment constants are relative to "admin/teams" and are not prefixed with it.
     */
    String ADMIN_TEAMS_ENDPOINT_URL = "admin/teams";
    String ADMIN_TEAMS_SUBJECT_SEGMENT_URL = "subjects";
    String ADMIN_TEAMS_MEMBERS_SEGMENT_URL = "members";
    String ADMIN_TEAMS_ROLE_SEGMENT_URL = "role";

    SMTeam[] getAllTeams() throws DBException;

    /**
     * Returns the created SMTeam, unlike updateTeam, which returns nothing.
     */
    SMTeam createTeam(DCTeamCreateRequest createTeam) throws DBException;

    /**
     * The team id is passed separately from the update request body.
     */
    void updateTeam(String teamId, DCTeamUpdateRequest teamUpdateRequest) throws DBException;

    /**
     * Returns plain strings. getTeamMembersInfo returns SMTeamMemberInfo entries instead.
     */
    @Deprecated
    String[] getTeamMembers(String teamId) throws DBException;

    SMTeam findTeam(String teamId) throws DBException;

    void deleteTeam(String teamId, boolean force) throws DBException;

    /**
     * Use this instead of the deprecated getTeamMembers when member details are needed.
     */
    List<SMTeamMemberInfo> getTeamMembersInfo(String teamId) throws DBException;

    /**
     * Arguments go user id first, then team id, then role.
     */
    void setUserTeamRole(String userId, String teamId, String teamRole) throws DBException;
}
