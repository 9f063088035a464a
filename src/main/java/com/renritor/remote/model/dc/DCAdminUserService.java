/*
 * Declares user administration. It covers counting, filtering and searching users, creation, bulk
 * import, deletion, token invalidation, team membership, metadata, enablement, auth role,
 * per-provider credentials, and a brute-force block. Updates to a single user take the user id
 * plus a request object or plain values. The constants hold a base path, relative segments, and a
 * few endpoints already joined.
 */
package com.renritor.remote.model.dc;

import com.renritor.model.sm.SMUserStatistics;
import com.renritor.remote.model.dc.user.DCEnableUserUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserAuthRoleUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserCreateRequest;
import com.renritor.remote.model.dc.user.DCUserTeamsUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserUpdateCredentialsRequest;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.security.user.SMTeam;
import org.jkiss.dbeaver.model.security.user.SMUser;
import org.jkiss.dbeaver.model.security.user.SMUserFilter;
import org.jkiss.dbeaver.model.security.user.SMUserImportList;
import org.jkiss.dbeaver.model.security.user.SMUserProvisioning;

public interface DCAdminUserService {
    String ADMIN_USERS_ENDPOINT_URL = "admin/users";
    String ADMIN_USERS_COUNT_ENDPOINT_URL = "count";
    String ADMIN_USERS_STATISTICS_ENDPOINT_URL = "statistics";
    String ADMIN_USERS_FILTER_ENDPOINT_URL = "filter";
    String ADMIN_USERS_IMPORT_ENDPOINT_URL = "import";
    String ADMIN_USERS_TOKENS_ENDPOINT_URL = "tokens";
    String ADMIN_USERS_TEAMS_SEGMENT_URL = "teams";
    String ADMIN_USERS_META_SEGMENT_URL = "meta";
    String ADMIN_USERS_ENABLE_SEGMENT_URL = "enable";
    String ADMIN_USERS_BRUTEFORCE_SEGMENT_URL = "bruteForceDisable";
    String ADMIN_USERS_AUTH_ROLE_SEGMENT_URL = "authRole";
    String ADMIN_USERS_CREDENTIALS_SEGMENT_URL = "credentials";
    String ADMIN_USERS_PROVIDERS_SEGMENT_URL = "providers";
    String ADMIN_USERS_DELETE_SEGMENT_URL = "delete";
    /**
     * The only segment two levels deep; it equals ADMIN_USERS_TEAMS_SEGMENT_URL and
     * ADMIN_USERS_DELETE_SEGMENT_URL joined with a slash.
     */
    String ADMIN_USERS_TEAMS_DELETE_ENDPOINT_URL = "teams/delete";


    /**
     * The only constant built by concatenation; it evaluates to admin/users/filter, which has the
     * same form as the literal joined paths below.
     */
    String ADMIN_USERS_FILTER_ENDPOINTS = ADMIN_USERS_ENDPOINT_URL + "/" + ADMIN_USERS_FILTER_ENDPOINT_URL;
    String ADMIN_USERS_COUNT_ENDPOINTS = "admin/users/count";
    String ADMIN_USERS_STATISTICS_ENDPOINT = "admin/users/statistics";
    String ADMIN_IMPORT_USERS_ENDPOINTS = "admin/users/import";

    /**
     * Takes the same SMUserFilter type as one of the findUsers overloads.
     */
    int countUsers(SMUserFilter filter) throws DBException;

    SMUserStatistics getUserStatistics() throws DBException;

    /**
     * findUsers is overloaded: this version searches by a name pattern string, and the next takes
     * an SMUserFilter.
     */
    SMUser[] findUsers(String userNamePattern) throws DBException;

    SMUser[] findUsers(SMUserFilter filter) throws DBException;

    void createUser(DCUserCreateRequest request) throws DBException;

    /**
     * Returns one SMUserProvisioning entry per result of the import rather than failing silently.
     */
    List<SMUserProvisioning> importUsers(SMUserImportList usersList) throws DBException;

    void deleteUser(String userId) throws DBException;

    void invalidateAllTokens() throws DBException;

    void updateUserTeams(String userId, DCUserTeamsUpdateRequest request) throws DBException;

    /**
     * A single grantor id applies to every team in the array, while updateUserTeams takes a request
     * object.
     */
    void addUserTeams(String userId, String[] teamIds, String grantorId) throws DBException;

    /**
     * Takes team ids and no grantor, unlike addUserTeams.
     */
    void deleteUserTeams(String userId, String[] userTeams) throws DBException;

    void updateUserMeta(String userId, Map<String, String> params) throws DBException;

    void enableUser(String userId, DCEnableUserUpdateRequest request) throws DBException;

    void updateUserAuthRole(String userId, DCUserAuthRoleUpdateRequest request) throws DBException;

    SMTeam[] getUserTeams(String userId) throws DBException;

    SMUser getUserById(String userId) throws DBException;

    void setUserCredentials(String userId, DCUserUpdateCredentialsRequest request) throws DBException;

    /**
     * Credentials are handled per auth provider. setUserCredentials takes a request object,
     * deleteUserCredentials and getUserCredentials name the provider, and getUserLinkedProviders
     * lists the provider ids.
     */
    void deleteUserCredentials(String userId, String authProvider) throws DBException;

    String[] getUserLinkedProviders(String userId) throws DBException;

    Map<String, Object> getUserCredentials(String userId, String authProvider) throws DBException;

    /**
     * Takes only the user id, with no project, object or subject as in the object-level lock.
     */
    void blockUserByBruteForceProtection(String userId) throws DBException;
}
