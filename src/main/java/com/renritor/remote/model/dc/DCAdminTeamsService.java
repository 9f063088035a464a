/*
 * Declares team administration. It lists, creates, updates, finds and deletes teams, reads team
 * membership, and sets a user's role within a team. Creation and update go through request
 * objects, while lookups and deletion take the team id.
 */
package com.renritor.remote.model.dc;

import com.renritor.remote.model.dc.team.DCTeamCreateRequest;
import com.renritor.remote.model.dc.team.DCTeamUpdateRequest;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.security.SMTeamMemberInfo;
import org.jkiss.dbeaver.model.security.user.SMTeam;

public interface DCAdminTeamsService {
    /**
     * Only the base path is absolute; the other three are segments appended after it.
     */
    String ADMIN_TEAMS_ENDPOINT_URL = "admin/teams";
    String ADMIN_TEAMS_SUBJECT_SEGMENT_URL = "subjects";
    String ADMIN_TEAMS_MEMBERS_SEGMENT_URL = "members";
    String ADMIN_TEAMS_ROLE_SEGMENT_URL = "role";


    SMTeam[] getAllTeams() throws DBException;

    SMTeam createTeam(DCTeamCreateRequest request) throws DBException;

    void updateTeam(String teamId, DCTeamUpdateRequest request) throws DBException;

    /**
     * Deprecated; it returns plain strings, while getTeamMembersInfo returns SMTeamMemberInfo
     * objects.
     */
    @Deprecated
    String[] getTeamMembers(String teamId) throws DBException;

    SMTeam findTeam(String teamId) throws DBException;

    void deleteTeam(String teamId, boolean force) throws DBException;

    List<SMTeamMemberInfo> getTeamMembersInfo(String teamId) throws DBException;

    /**
     * The team role is a plain String, not an enum.
     */
    void setUserTeamRole(String userId, String teamId, String teamRole) throws DBException;
}
