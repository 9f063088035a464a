/*
 * Declares admin operations on users: counting, searching, creating, importing and deleting them,
 * managing their teams, metadata, enable state and auth role, and handling per-provider
 * credentials. Updates take dedicated request objects keyed by a user id. The constants are
 * relative URL pieces, and some are joined with "/" into fuller paths.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.remote.client.dc.model.user.DCEnableUserUpdateRequest;
import com.renritor.remote.client.dc.model.user.DCUserAuthRoleUpdateRequest;
import com.renritor.remote.client.dc.model.user.DCUserCreateRequest;
import com.renritor.remote.client.dc.model.user.DCUserTeamsUpdateRequest;
import com.renritor.remote.client.dc.model.user.DCUserUpdateCredentialsRequest;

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
     * This joins only segments, giving "teams/delete" with no "admin/users" prefix, unlike the
     * three constants below.
     */
    String ADMIN_USERS_TEAMS_DELETE_ENDPOINT_URL = ADMIN_USERS_TEAMS_SEGMENT_URL + "/" + ADMIN_USERS_DELETE_SEGMENT_URL;
    /**
     * Gives "admin/users/filter", and count and import follow the same pattern.
     */
    String ADMIN_USERS_FILTER_ENDPOINTS = ADMIN_USERS_ENDPOINT_URL + "/" + ADMIN_USERS_FILTER_ENDPOINT_URL;
    String ADMIN_USERS_COUNT_ENDPOINTS = ADMIN_USERS_ENDPOINT_URL + "/" + ADMIN_USERS_COUNT_ENDPOINT_URL;
    String ADMIN_IMPORT_USERS_ENDPOINTS = ADMIN_USERS_ENDPOINT_URL + "/" + ADMIN_USERS_IMPORT_ENDPOINT_URL;

    // ===================
    // Admin user service
    // ===================

    int countUsers(SMUserFilter filter) throws DBException;

    /**
     * The free-text overload, as opposed to the SMUserFilter one below.
     */
    SMUser[] findUsers(String search) throws DBException;

    SMUser[] findUsers(SMUserFilter filter) throws DBException;

    void createUser(DCUserCreateRequest request) throws DBException;

    /**
     * Returns one SMUserProvisioning entry per result, taken from the import list.
     */
    List<SMUserProvisioning> importUsers(SMUserImportList importList) throws DBException;

    void deleteUser(String userId) throws DBException;

    void invalidateAllTokens() throws DBException;

    // ==========
    // User teams
    // ==========

    void updateUserTeams(
        String userId,
        DCUserTeamsUpdateRequest teamUpdateRequest
    ) throws DBException;

    /**
     * Only the add call takes a grantor id; deleteUserTeams takes just the user id and an array.
     */
    void addUserTeams(String userId, String[] teamIds, String grantorId) throws DBException;

    void deleteUserTeams(String userId, String[] teamIds) throws DBException;

    // ====================
    // User admin manipulation
    // ====================

    void updateUserMeta(String userId, Map<String, String> metaParameters) throws DBException;

    /**
     * The enable state travels in a request object rather than as a boolean parameter.
     */
    void enableUser(String userId, DCEnableUserUpdateRequest enableUserUpdateRequest) throws DBException;

    void updateUserAuthRole(
        String userId,
        DCUserAuthRoleUpdateRequest setSubjectRoleParam
    ) throws DBException;

    SMTeam[] getUserTeams(String userId) throws DBException;

    SMUser getUserById(String userId) throws DBException;

    // =====================
    // User auth credentials
    // =====================

    void setUserCredentials(
        String userId,
        DCUserUpdateCredentialsRequest credentialsUpdateRequest
    ) throws DBException;

    /**
     * Credentials are addressed by the pair of user id and provider id.
     */
    void deleteUserCredentials(String userId, String providerId) throws DBException;

    /**
     * Provider ids come back as plain strings.
     */
    String[] getUserLinkedProviders(String userId) throws DBException;

    /**
     * Values are untyped Objects, so callers must check or cast each entry.
     */
    Map<String, Object> getUserCredentials(String userId, String providerId)
        throws DBException;

    // ===============================
    // Security - objects data locking
    // ===============================

    void blockUserByBruteForceProtection(String userId) throws DBException;
}
