/*
 * Declares security administration on top of SMController: user lifecycle and credentials, team
 * membership and team records, subject metadata, string and global permissions, per-object
 * permission grants and object settings, and user search and statistics. setUserTeams,
 * addUserTeams and every set or add permission method take a grantor id; the delete methods take
 * none. Every method can throw DBException.
 */
package com.renritor.model.sm;

import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.model.sm.permissions.SMGlobalPermissionGrant;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.model.security.SMObjectPermissionsGrant;
import org.jkiss.dbeaver.model.security.SMObjectSettings;
import org.jkiss.dbeaver.model.security.SMPropertyDescriptor;
import org.jkiss.dbeaver.model.security.SMSubjectType;
import org.jkiss.dbeaver.model.security.SMTeamMemberInfo;
import org.jkiss.dbeaver.model.security.user.SMTeam;
import org.jkiss.dbeaver.model.security.user.SMUser;
import org.jkiss.dbeaver.model.security.user.SMUserFilter;
import org.jkiss.dbeaver.model.security.user.SMUserImportList;
import org.jkiss.dbeaver.model.security.user.SMUserProvisioning;
import org.jkiss.dbeaver.model.security.user.SMUserTeam;

/**
 * Security administration: users, teams, subjects, permissions and object settings.
 */
public interface SMAdminControllerPro extends SMController {

    /**
     * Credentials are read, set and deleted per user id and auth provider id, as a map of values;
     * getUserLinkedProviders answers with a String array for one user.
     */
    Map<String, Object> getUserCredentials(String userId, String authProviderId) throws DBException;

    /**
     * A user is created with meta parameters, an enabled flag and an auth role; enableUser and
     * setUserAuthRole take the same flag and role for an existing user id, enableUser also with
     * who disabled it and why.
     */
    void createUser(String userId, Map<String, String> metaParameters, boolean enabled, String authRole) throws DBException;

    List<SMUserProvisioning> importUsers(SMUserImportList userImportList) throws DBException;

    void deleteUser(String userId) throws DBException;

    void invalidateAllTokens() throws DBException;

    /**
     * Team membership: setUserTeams and addUserTeams take an array of team ids plus a grantor id,
     * deleteUserTeams takes the ids alone, and setUserTeamRole sets one team's role as a String.
     */
    void setUserTeams(String userId, String[] teamIds, String grantorId) throws DBException;

    void addUserTeams(String userId, String[] teamIds, String grantorId) throws DBException;

    void deleteUserTeams(String userId, String[] teamIds) throws DBException;

    void setUserTeamRole(String userId, String teamId, String teamRole) throws DBException;

    SMUserTeam[] getUserTeams(String userId) throws DBException;

    SMUser getUserById(String userId) throws DBException;

    /**
     * UI settings belong to the current user, not to a user id; both reading and updating work on
     * a map, and the update answers with a map as well.
     */
    Map<String, Object> getCurrentUserUISettings() throws DBException;

    Map<String, Object> updateCurrentUserUISettings(Map<String, Object> settings) throws DBException;

    void enableUser(String userId, boolean enabled, String disabledBy, String disableReason) throws DBException;

    void setUserAuthRole(String userId, String authRole) throws DBException;

    void setUserCredentials(String userId, String authProviderId, Map<String, Object> credentials) throws DBException;

    void deleteUserCredentials(String userId, String authProviderId) throws DBException;

    String[] getUserLinkedProviders(String userId) throws DBException;

    SMPropertyDescriptor[] getMetaParametersBySubjectType(SMSubjectType subjectType) throws DBException;

    /**
     * User and subject permissions come back as sets of String ids; setSubjectPermissions takes a
     * list of ids, while the global variants take SMGlobalPermission records.
     */
    Set<String> getUserPermissions(String userId) throws DBException;

    void setSubjectPermissions(String subjectId, List<String> permissionIds, String grantorId) throws DBException;

    void setGlobalSubjectPermissions(String subjectId, List<SMGlobalPermission> permissions, String grantorId) throws DBException;

    /**
     * Grants come back as SMGlobalPermissionGrant records, each naming the subject, the permission
     * and the grantor.
     */
    List<SMGlobalPermissionGrant> getGrantedGlobalPermissions(String subjectId) throws DBException;

    /**
     * Global default permissions are set and read without any subject id.
     */
    void setGlobalDefaultPermissions(List<SMGlobalPermission> permissions, String grantorId) throws DBException;

    List<SMGlobalPermission> getGlobalDefaultPermissions() throws DBException;

    /**
     * setObjectPermissions, addObjectPermissions and deleteObjectPermissions take sets of object
     * ids, subject ids and permissions for one object type; the two deleteAll methods below take a
     * single object or a single subject instead.
     */
    void setObjectPermissions(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds,
                              Set<String> permissions, String grantor) throws DBException;

    void deleteAllObjectPermissions(String objectId, SMObjectType objectType) throws DBException;

    /**
     * Takes a team role and a set of user ids and answers with one boolean for the whole set.
     */
    boolean hasAccessToUsers(String teamRole, Set<String> userIds) throws DBException;

    void deleteAllSubjectObjectPermissions(String subjectId, SMObjectType objectType) throws DBException;

    List<SMObjectPermissionsGrant> getObjectPermissionGrants(String objectId, SMObjectType objectType) throws DBException;

    List<SMObjectPermissionsGrant> getSubjectObjectPermissionGrants(String subjectId, SMObjectType objectType) throws DBException;

    void addObjectPermissions(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds,
                              Set<String> permissions, String grantor) throws DBException;

    void deleteObjectPermissions(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds,
                                 Set<String> permissions) throws DBException;

    /**
     * Object settings are keyed by project id, object type and object id; reading takes an array
     * of setting ids, writing takes a map of values.
     */
    List<SMObjectSettings> getObjectSettings(String projectId, SMObjectType objectType, String objectId,
                                             String[] settingIds) throws DBException;

    void setObjectSettings(String projectId, SMObjectType objectType, String objectId,
                           Map<String, String> settings) throws DBException;

    void deleteObject(String projectId, String objectId, SMObjectType objectType) throws DBException;

    List<SMTeamMemberInfo> getTeamMembersInfo(String teamId) throws DBException;

    Set<String> getSubjectPermissions(String subjectId) throws DBException;

    /**
     * countUsers and one findUsers overload take the same SMUserFilter; the other findUsers
     * overload takes a String name mask.
     */
    int countUsers(SMUserFilter filter) throws DBException;

    /**
     * Answers with the total and enabled user counts in one SMUserStatistics.
     */
    SMUserStatistics getUserStatistics() throws DBException;

    SMUser[] findUsers(String userNameMask) throws DBException;

    SMUser[] findUsers(SMUserFilter filter) throws DBException;

    void setSubjectMetas(String subjectId, Map<String, String> metaParameters) throws DBException;

    /**
     * Teams are created from id, name, description and grantor and returned; updateTeam changes
     * only name and description, and deleteTeam takes a force flag.
     */
    SMTeam[] readAllTeams() throws DBException;

    SMTeam findTeam(String teamId) throws DBException;

    String[] getTeamMembers(String teamId) throws DBException;

    SMTeam createTeam(String teamId, String name, String description, String grantor) throws DBException;

    void updateTeam(String teamId, String name, String description) throws DBException;

    void deleteTeam(String teamId, boolean force) throws DBException;
}
