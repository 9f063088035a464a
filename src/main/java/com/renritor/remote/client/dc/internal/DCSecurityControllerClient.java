/*
 * Implements the user, team, session, subject, object and OAuth-token service interfaces as a
 * remote HTTP client. Each service method turns one call into one REST request, built from path
 * segments, optional query maps and a request body, and hands it to the inherited execute*Request
 * helpers together with the type to decode the reply into. The constructor fixes the interceptor
 * chain from the client configuration before any request is sent. The only field declared here is
 * the server API descriptor, which is consulted only to choose between two team-member paths.
 * Generic replies such as lists, sets and maps are decoded through Gson TypeToken types.
 */
package com.renritor.remote.client.dc.internal;

import com.renritor.model.auth.SMAPIToken;
import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.model.sm.SMUserStatistics;
import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.model.sm.permissions.SMGlobalPermissionGrant;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.model.dc.DCAdminObjectsService;
import com.renritor.remote.model.dc.DCAdminSubjectsService;
import com.renritor.remote.model.dc.DCAdminTeamsService;
import com.renritor.remote.model.dc.DCAdminUserService;
import com.renritor.remote.model.dc.DCFinishEasyConfigRequest;
import com.renritor.remote.model.dc.DCOAuthExternalTokenService;
import com.renritor.remote.model.dc.DCObjectsService;
import com.renritor.remote.model.dc.DCSessionsService;
import com.renritor.remote.model.dc.DCSubjectsService;
import com.renritor.remote.model.dc.DCUsersService;
import com.renritor.remote.model.dc.oauth.DCSaveAccessTokenRequest;
import com.renritor.remote.model.dc.objects.DCObjectsSettingsAddRequest;
import com.renritor.remote.model.dc.objects.DCObjectsUpdatePermissionsRequest;
import com.renritor.remote.model.dc.session.DCSessionUpdateRequest;
import com.renritor.remote.model.dc.subjects.DCSubjectUpdatePermissionsRequest;
import com.renritor.remote.model.dc.team.DCTeamCreateRequest;
import com.renritor.remote.model.dc.team.DCTeamUpdateRequest;
import com.renritor.remote.model.dc.user.DCCreateAPITokenRequest;
import com.renritor.remote.model.dc.user.DCEnableUserUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserAuthRoleUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserCreateRequest;
import com.renritor.remote.model.dc.user.DCUserTeamsUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserUpdateCredentialsRequest;
import com.renritor.remote.model.dc.user.DCUserUpdateParameterRequest;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.rest.client.interceptor.HttpInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.security.SMObjectPermissionsGrant;
import org.jkiss.dbeaver.model.security.SMObjectSettings;
import org.jkiss.dbeaver.model.security.SMPropertyDescriptor;
import org.jkiss.dbeaver.model.security.SMSubjectType;
import org.jkiss.dbeaver.model.security.SMTeamMemberInfo;
import org.jkiss.dbeaver.model.security.exception.SMException;
import org.jkiss.dbeaver.model.security.user.SMObjectPermissions;
import org.jkiss.dbeaver.model.security.user.SMTeam;
import org.jkiss.dbeaver.model.security.user.SMUser;
import org.jkiss.dbeaver.model.security.user.SMUserFilter;
import org.jkiss.dbeaver.model.security.user.SMUserImportList;
import org.jkiss.dbeaver.model.security.user.SMUserProvisioning;
import org.jkiss.dbeaver.model.security.user.SMUserTeam;
import org.jkiss.utils.MapUtils;

/**
 * The client implementation for Security controller
 */
public class DCSecurityControllerClient extends AbstractRemoteClient implements DCAdminUserService, DCUsersService, DCAdminTeamsService,
    DCSessionsService, DCAdminSubjectsService, DCSubjectsService, DCAdminObjectsService, DCObjectsService, DCOAuthExternalTokenService {

    /**
     * Read only by getTeamMembers, to pick the endpoint shape that the connected server
     * understands.
     */
    private final SMServerAPI serverAPI;

    /**
     * The API URL and interceptors both come from the same configuration, so a client is tied to
     * one server and one authentication setup for its whole life.
     */
    public DCSecurityControllerClient(DCClientConfiguration dcClientConfiguration) {
        // The interceptor list is built by a static helper because an argument to super(...)
        // cannot use instance members.
        super(dcClientConfiguration.getApiUrl(), 0, 0, getInterceptors(dcClientConfiguration));
        this.serverAPI = dcClientConfiguration.getServerAPI();
    }

    /**
     * Callers only ever see SMException from here: an existing SMException is rethrown unchanged
     * so its own message and cause survive, and any other Throwable is wrapped with the given
     * message.
     */
    protected void handleRequestException(String message, Throwable e) throws DBException {
        if (e instanceof SMException smException) {
            throw smException;
        }
        throw new SMException(message, e);
    }

    /**
     * Sent as POST so the filter travels in the body; the reply is decoded as a single Integer
     * count.
     */
    @Override
    public int countUsers(SMUserFilter filter) throws DBException {
        return executePostRequestVal("admin/users/count", filter, Integer.class);
    }

    @Override
    public SMUserStatistics getUserStatistics() throws DBException {
        return executeGetRequestVal("admin/users/statistics", SMUserStatistics.class);
    }

    /**
     * Uses GET with query parameters, unlike the filter overload below, which POSTs its filter as
     * a body.
     */
    @Override
    public SMUser[] findUsers(String userNameMask) throws DBException {
        var queryParams = new LinkedHashMap<String, Object>();
        // A null mask adds no query parameter at all, instead of sending a null value.
        if (userNameMask != null) {
            queryParams.put("userNameMask", userNameMask);
        }
        return executeGetRequestVal("admin/users", queryParams, SMUser[].class);
    }

    @Override
    public SMUser[] findUsers(SMUserFilter filter) throws DBException {
        return executePostRequestVal("admin/users/filter", filter, SMUser[].class);
    }

    @Override
    public void createUser(DCUserCreateRequest userCreateRequest) throws DBException {
        executePostRequest("admin/users", userCreateRequest, Void.class);
    }

    @Override
    public List<SMUserProvisioning> importUsers(SMUserImportList userImportList) throws DBException {
        // The server reply is decoded as an array and then exposed as a list.
        var result = executePostRequestVal("admin/users/import", userImportList, SMUserProvisioning[].class);
        // Arrays.asList returns a fixed-size view backed by the array, so callers can replace
        // elements but not add or remove them.
        return Arrays.asList(result);
    }

    @Override
    public void deleteUser(String userId) throws DBException {
        executeDeleteRequest(
            buildEndpointUrl("admin/users", userId),
            Void.class
        );
    }

    /**
     * Issues DELETE on the admin users path with the literal segment "tokens", so it is not scoped
     * to a single user id.
     */
    @Override
    public void invalidateAllTokens() throws DBException {
        executeDeleteRequest(
            buildEndpointUrl("admin/users", "tokens"),
            Void.class
        );
    }

    @Override
    public void updateUserTeams(String userId, DCUserTeamsUpdateRequest teamsUpdateRequest) throws DBException {
        String endpointUrl = buildEndpointUrl("admin/users", userId, "teams");
        executePutRequest(endpointUrl, teamsUpdateRequest, Void.class);
    }

    @Override
    public void addUserTeams(String userId, String[] teamIds, String grantorId) throws DBException {
        String endpointUrl = buildEndpointUrl("admin/users", userId, "teams");
        Map<String, String> queryParams = MapUtils.of("grantorId", grantorId);
        executePostRequest(endpointUrl, queryParams, teamIds, Void.class);
    }

    @Override
    public void deleteUserTeams(String userId, String[] teamIds) throws DBException {
        String endpointUrl = buildEndpointUrl("admin/users", userId, "teams/delete");
        executePostRequest(endpointUrl, teamIds, Void.class);
    }

    @Override
    public SMUserTeam[] getUserTeams() throws DBException {
        String endpointUrl = buildEndpointUrl("users", "teams");
        return executeGetRequestVal(endpointUrl, SMUserTeam[].class);
    }

    @Override
    public SMUserTeam[] getUserTeams(String userId) throws DBException {
        String endpointUrl = buildEndpointUrl("admin/users", userId, "teams");
        return executeGetRequestVal(endpointUrl, SMUserTeam[].class);
    }

    @Override
    public SMUser getCurrentUser() throws DBException {
        String endpointUrl = buildEndpointUrl("users");
        return executeGetRequestVal(endpointUrl, SMUser.class);
    }

    @Override
    public SMUser getUserById(String userId) throws DBException {
        String endpointUrl = buildEndpointUrl("admin/users", userId);
        return executeGetRequestVal(endpointUrl, SMUser.class);
    }

    @Override
    public Map<String, Object> getUserParameters() throws DBException {
        return executeGetRequestVal("users/parameters", new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    @Override
    public Map<String, Object> getUserUISettings() throws DBException {
        return executeGetRequestVal("users/ui-settings", new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    @Override
    public Map<String, Object> updateUserUISettings(Map<String, Object> settings) throws DBException {
        // The settings map is the PUT body; the server answers with the settings as stored.
        return executePutRequestVal("users/ui-settings", MapUtils.of(), settings, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    /**
     * Sets a single parameter via PUT, while setUserParameters below sends a whole map via POST to
     * the same path.
     */
    @Override
    public void setUserParameter(DCUserUpdateParameterRequest userUpdateParameterRequest) throws DBException {
        executePutRequest("users/parameters", userUpdateParameterRequest, Void.class);
    }

    @Override
    public void setUserParameters(Map<String, Object> parameters) throws DBException {
        executePostRequest("users/parameters", MapUtils.of(), parameters, Void.class);
    }

    @Override
    public void setUserCredentials(DCUserUpdateCredentialsRequest updateCredentialsRequest) throws DBException {
        executePutRequest("users/credentials", updateCredentialsRequest, Void.class);
    }

    @Override
    public void setUserCredentials(String userId, DCUserUpdateCredentialsRequest updateCredentialsRequest) throws DBException {
        String endpointUrl = buildEndpointUrl("admin/users", userId, "credentials");
        executePutRequest(endpointUrl, updateCredentialsRequest, Void.class);
    }

    @Override
    public void deleteUserCredentials(String userId, String authProviderId) throws DBException {
        String endpointUrl = buildEndpointUrl("admin/users", userId, "credentials");
        Map<String, String> queryParams = MapUtils.of("authProviderId", authProviderId);
        executeDeleteRequest(endpointUrl, queryParams, Void.class);
    }

    /**
     * Posts the finishing request to the easy-config path; nothing is returned.
     */
    public void finishServerConfig(DCFinishEasyConfigRequest request) throws DBException {
        var endpointUrl = buildEndpointUrl("easy-config", "finish");
        executePostRequest(endpointUrl, request, Void.class);
    }

    @Override
    public Map<String, Object> getUserCredentials(String userId, String authProviderId) throws DBException {
        String url = buildEndpointUrl("admin/users", userId, "credentials");
        return getUserCredentials(url, MapUtils.of("authProviderId", authProviderId));
    }

    @Override
    public Map<String, Object> getUserCredentials(String authProviderId) throws DBException {
        Map<String, String> queryParams = MapUtils.of("authProviderId", authProviderId);
        return getUserCredentials("users/credentials", queryParams);
    }

    /**
     * Shared by both public overloads so the map decoding lives in one place; only the URL differs
     * between them.
     */
    private Map<String, Object> getUserCredentials(String url, Map<String, String> queryParams) throws DBException {
        return executeGetRequestVal(url, queryParams, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    @Override
    public String[] getUserLinkedProviders() throws DBException {
        return executeGetRequestVal("users/providers", String[].class);
    }

    @Override
    public SMPropertyDescriptor[] getMetaParametersBySubjectType(SMSubjectType subjectType) throws DBException {
        String url = buildEndpointUrl("admin/subjects", "metaParameters");
        Map<String, SMSubjectType> queryParams = MapUtils.of("subjectType", subjectType);
        return executeGetRequestVal(url, queryParams, SMPropertyDescriptor[].class);
    }

    @Override
    public String[] getUserLinkedProviders(String userId) throws DBException {
        String url = buildEndpointUrl("admin/users", userId, "providers");
        return executeGetRequestVal(url, String[].class);
    }

    @Override
    public Set<String> getUserPermissions(String userId) throws DBException {
        String url = buildEndpointUrl("users", userId, "permissions");
        return executeGetRequestVal(url, TypeToken.getParameterized(HashSet.class, String.class).getType());
    }

    @Override
    public void updateUserMeta(String userId, Map<String, String> metaParameters) throws DBException {
        String url = buildEndpointUrl("admin/users", userId, "meta");
        executePutRequest(url, MapUtils.of(), metaParameters, Void.class);
    }

    @Override
    public void enableUser(String userId, DCEnableUserUpdateRequest userIsEnabledUpdateRequest) throws DBException {
        String url = buildEndpointUrl("admin/users", userId, "enable");
        executePutRequest(url, userIsEnabledUpdateRequest, Void.class);
    }

    @Override
    public void updateUserAuthRole(String userId, DCUserAuthRoleUpdateRequest request) throws DBException {
        String url = buildEndpointUrl("admin/users", userId, "authRole");
        executePutRequest(url, request, Void.class);
    }

    @Override
    public SMTeam[] getAllTeams() throws DBException {
        return executeGetRequestVal("admin/teams", SMTeam[].class);
    }

    @Override
    public SMTeam createTeam(DCTeamCreateRequest teamCreateRequest) throws DBException {
        return executePostRequestVal("admin/teams", teamCreateRequest, SMTeam.class);
    }

    @Override
    public void updateTeam(String teamId, DCTeamUpdateRequest teamUpdateRequest) throws DBException {
        executePutRequest(buildEndpointUrl("admin/teams", teamId), teamUpdateRequest, Void.class);
    }

    @Override
    public String[] getTeamMembers(String teamId) throws DBException {
        String url;
        if (SMClientUtils.isServerLegacy(this.serverAPI, "24.0.4")) {
            url = buildEndpointUrl("admin/teams", teamId, "subjects");
        } else {
            url = buildEndpointUrl("users", "teams", teamId, "members");
        }
        return executeGetRequestVal(url, String[].class);
    }

    @Override
    public List<SMTeamMemberInfo> getTeamMembersInfo(String teamId) throws DBException {
        return executeGetRequestVal(
            buildEndpointUrl("admin/teams", teamId, "members"),
            TypeToken.getParameterized(List.class, SMTeamMemberInfo.class).getType()
        );
    }

    @Override
    public void setUserTeamRole(String userId, String teamId, String teamRole) throws DBException {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        if (teamRole != null) {
            params.put("teamRole", teamRole);
        }
        executePutRequest(buildEndpointUrl("admin/teams", teamId, "role"), params, Void.class);
    }

    @Override
    public boolean hasAccessToUsers(String teamRole, Set<String> userIds) throws DBException {
        String url = buildEndpointUrl("users", "access");
        Map<String, String> params = MapUtils.of(
            "teamRole", teamRole
        );
        return executePostRequestVal(url, params, userIds, Boolean.class);
    }

    @Override
    public SMTeam findTeam(String teamId) throws DBException {
        return executeGetRequest(buildEndpointUrl("admin/teams", teamId), SMTeam.class);
    }

    @Override
    public void deleteTeam(String teamId, boolean force) throws DBException {
        executeDeleteRequest(
            buildEndpointUrl("admin/teams", teamId),
            MapUtils.of("force", force),
            Void.class
        );
    }

    @Override
    public void updateSession(String sessionId, DCSessionUpdateRequest sessionUpdateRequest) throws DBException {
        executePutRequest(buildEndpointUrl("sessions", sessionId), sessionUpdateRequest, Void.class);
    }

    @Override
    public boolean isSessionPersisted(String sessionId) throws DBException {
        return executeGetRequestVal(
            buildEndpointUrl("sessions", sessionId, "persistence"),
            Boolean.class
        );
    }

    @Override
    public void setSubjectPermissions(String subjectId, DCSubjectUpdatePermissionsRequest subjectUpdatePermissionsRequest) throws DBException {
        String url = buildEndpointUrl("admin/subjects", subjectId, "permissions");
        executePutRequest(url, subjectUpdatePermissionsRequest, Void.class);
    }

    @Override
    public void setGlobalSubjectPermissions(String subjectId, List<SMGlobalPermission> permissions, String grantorId) throws DBException {
        String url = buildEndpointUrl("admin/subjects", subjectId, "permissions/global");
        Map<String, String> parameters = MapUtils.of("grantorId", grantorId);
        executePutRequest(url, parameters, permissions, Void.class);
    }

    @Override
    public void setGlobalDefaultPermissions(List<SMGlobalPermission> permissions, String grantorId) throws DBException {
        String url = buildEndpointUrl("admin/subjects", "permissions/global");
        Map<String, String> parameters = MapUtils.of("grantorId", grantorId);
        executePutRequest(url, parameters, permissions, Void.class);
    }

    @Override
    public List<SMGlobalPermission> getGlobalDefaultPermissions() throws DBException {
        String url = buildEndpointUrl("admin/subjects", "permissions/global");
        return executeGetRequestVal(
            url,
            TypeToken.getParameterized(List.class, SMGlobalPermission.class).getType()
        );
    }

    @Override
    public List<SMGlobalPermissionGrant> getGrantedGlobalPermissions(String subjectId) throws DBException {
        String url = buildEndpointUrl("admin/subjects", subjectId, "permissions/global/grants");
        return executeGetRequestVal(
            url,
            TypeToken.getParameterized(List.class, SMGlobalPermissionGrant.class).getType()
        );
    }

    @Override
    public Set<String> getSubjectPermissions(String subjectId) throws DBException {
        String url = buildEndpointUrl("subjects", subjectId, "permissions");
        return executeGetRequestVal(url, TypeToken.getParameterized(HashSet.class, String.class).getType());
    }

    @Override
    public List<SMObjectPermissionsGrant> getObjectPermissionGrants(String objectId, SMObjectType objectType) throws DBException {
        Map<String, SMObjectType> queryParams = MapUtils.of("objectType", objectType);
        return executeGetRequestVal(
            buildEndpointUrl("objects", objectId, "grants"),
            queryParams,
            TypeToken.getParameterized(List.class, SMObjectPermissionsGrant.class).getType()
        );
    }

    @Override
    public void deleteAllObjectPermissions(String objectId, SMObjectType objectType) throws DBException {
        Map<String, SMObjectType> queryParams = MapUtils.of("objectType", objectType);
        executeDeleteRequest(
            buildEndpointUrl("objects", objectId),
            queryParams,
            Void.class
        );
    }

    @Override
    public boolean verifyDataSourceConnectAccess(String projectId, String objectId, SMObjectType objectType) throws DBException {
        Map<String, Object> queryParams = MapUtils.of("projectId", projectId, "objectType", objectType);
        return executeGetRequestVal(
            buildEndpointUrl("objects", objectId, "validate"),
            queryParams,
            Boolean.class
        );
    }

    @Override
    public List<SMObjectSettings> getObjectSettings(String projectId, SMObjectType objectType, String objectId, String[] settingIds) throws DBException {
        // projectId is always added, even when null, while the other three filters are only added
        // when non-null, so an omitted filter sends no parameter at all.
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("projectId", projectId);
        if (objectType != null) {
            queryParams.put("objectType", objectType);
        }
        if (objectId != null) {
            queryParams.put("objectId", objectId);
        }
        if (settingIds != null) {
            // The array itself is the query value; how it is encoded is left to the request
            // helper.
            queryParams.put("settingIds", settingIds);
        }

        return executeGetRequestVal(
            buildEndpointUrl("objects", "settings"),
            queryParams,
            TypeToken.getParameterized(List.class, SMObjectSettings.class).getType()
        );
    }

    @Override
    public void setObjectSettings(DCObjectsSettingsAddRequest request) throws DBException {
        executePostRequest(
            buildEndpointUrl("objects", "settings"),
            request,
            Void.class
        );
    }

    @Override
    public void deleteObject(String projectId, SMObjectType objectType, String objectId) throws DBException {
        // Unlike getObjectSettings, all three values are put into the map unconditionally,
        // including nulls.
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("projectId", projectId);
        queryParams.put("objectType", objectType);
        queryParams.put("objectId", objectId);

        executeDeleteRequest(
            buildEndpointUrl("admin/objects/delete"),
            queryParams,
            Void.class
        );
    }

    @Override
    public void deleteAllSubjectObjectPermissions(String subjectId, SMObjectType objectType) throws DBException {
        Map<String, Object> queryParams = MapUtils.of("subjectId", subjectId, "objectType", objectType);
        executeDeleteRequest(
            "admin/objects/grants",
            queryParams,
            Void.class
        );
    }

    @Override
    public List<SMObjectPermissionsGrant> getSubjectObjectPermissionGrants(String subjectId, SMObjectType objectType) throws DBException {
        Map<String, Object> queryParams = MapUtils.of("subjectId", subjectId, "objectType", objectType);
        return executeGetRequest(
            "admin/objects/grants",
            queryParams,
            TypeToken.getParameterized(List.class, SMObjectPermissionsGrant.class).getType()
        );
    }

    @Override
    public void deleteObjectPermissions(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds, Set<String> permissions) throws DBException {
        // Four key/value pairs: three sets and the object type, passed as the query map of the
        // DELETE.
        Map<String, Object> queryParams = MapUtils.of(
            "objectIds", objectIds, "objectType", objectType,
            "subjectIds", subjectIds, "permissions", permissions
        );
        executeDeleteRequest(
            "admin/objects",
            queryParams,
            Void.class
        );
    }

    @Override
    public void addObjectPermissions(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds, Set<String> permissions) throws DBException {
        // Built exactly like deleteObjectPermissions, but sent as POST to the same "admin/objects"
        // path, so the two calls pair up as add and remove.
        Map<String, Object> queryParams = MapUtils.of(
            "objectIds", objectIds, "objectType", objectType,
            "subjectIds", subjectIds, "permissions", permissions
        );
        executePostRequest(
            "admin/objects",
            queryParams,
            Void.class
        );
    }

    @Override
    public SMObjectPermissions getObjectPermissions(String subjectId, String objectId, SMObjectType objectType) throws DBException {
        Map<String, Object> queryParams = MapUtils.of("subjectId", subjectId, "objectType", objectType);
        return executeGetRequestVal(
            buildEndpointUrl("objects", objectId),
            queryParams,
            SMObjectPermissions.class
        );
    }

    @Override
    public void setObjectPermissions(DCObjectsUpdatePermissionsRequest request) throws DBException {
        executePostRequest("objects", request, Void.class);
    }

    @Override
    public List<SMObjectPermissions> getAllAvailableObjectsPermissions(SMObjectType objectType) throws DBException {
        Map<String, SMObjectType> queryParams = MapUtils.of("objectType", objectType);
        TypeToken<?> parameterized = TypeToken.getParameterized(List.class, SMObjectPermissions.class);
        return executeGetRequest(
            "objects",
            queryParams,
            parameterized.getType()
        );
    }

    @Override
    public List<SMAPIToken> getAPITokens() throws DBException {
        TypeToken<?> parameterized = TypeToken.getParameterized(List.class, SMAPIToken.class);
        return executeGetRequestVal("users/tokens", parameterized.getType());
    }

    @Override
    public SMAPIToken createAPIToken(DCCreateAPITokenRequest request) throws DBException {
        return executePutRequestVal("users/tokens", MapUtils.of(), request, SMAPIToken.class);
    }

    @Override
    public void blockUserByBruteForceProtection(String userId) throws DBException {
        executePostRequest(
            buildEndpointUrl("admin/users", userId, "bruteForceDisable"),
            MapUtils.of(),
            Void.class
        );
    }

    @Override
    public void deleteAPIToken(String tokenName) throws DBException {
        executeDeleteRequest("users/tokens", MapUtils.of("tokenName", tokenName), Void.class);
    }

    @Override
    public void lockSubjectByBruteForceProtection(String projectId, String objectId, SMObjectType objectType, String subjectId) throws DBException {
        executePostRequest(
            "admin/objects/lock",
            MapUtils.of(
                "projectId", projectId,
                "objectId", objectId,
                "objectType", objectType,
                "subjectId", subjectId
            ),
            Void.class
        );
    }
    
    @Override
    public String createOAuthState() throws DBException {
        return executePostRequestVal("oauth/db/state", Map.of(), String.class);
    }

    @Override
    public String getOAuthAccessToken(String state) throws DBException {
        return executeGetRequestVal("oauth/db/token", MapUtils.of("state", state), String.class);
    }

    @Override
    public void saveOAuthAccessToken(DCSaveAccessTokenRequest request) throws DBException {
        executePostRequest("oauth/db/token", request, Void.class);
    }

    /**
     * Both branches start with the auth interceptor followed by the user-agent interceptor. In
     * certificate mode, a trusted-service interceptor built from the configured certificate is
     * appended. List.of keeps this order and yields an unmodifiable list.
     */
    private static List<HttpInterceptor> getInterceptors(DCClientConfiguration dcClientConfiguration) {
        if (dcClientConfiguration.isUseCertificate()) {
            return List.of(
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(), dcClientConfiguration.getCredentialsProvider()
                ),
                new DCUserAgentInterceptor(),
                new DCTrustedServiceInterceptor(dcClientConfiguration.getDcCertificate())
            );
        } else {
            // Without certificate mode, only the auth and user-agent interceptors are installed.
            return List.of(
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(), dcClientConfiguration.getCredentialsProvider()
                ),
                new DCUserAgentInterceptor()
            );
        }
    }
}
