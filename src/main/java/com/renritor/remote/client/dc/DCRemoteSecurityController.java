/*
 * Implements the security-manager, API-token, brute-force, OAuth-storage and setup-finishing
 * interfaces by forwarding each call to one of three client objects built from a single
 * DCClientConfiguration. Most methods either pass their arguments straight through or pack them
 * into a request built with a builder. Object-permission and token-permission reads go through two
 * static caches that expire entries five minutes after writing. Their keys include a SHA-256
 * digest of the active user's access token. Several methods first ask SMClientUtils.isServerLegacy
 * about the server API and then return an empty or fixed result, do nothing, or throw
 * DBCFeatureNotSupportedException.
 */
package com.renritor.remote.client.dc;

import com.renritor.model.auth.SMAPIToken;
import com.renritor.model.auth.SMAPITokenController;
import com.renritor.model.auth.SMAPITokenDecoder;
import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMControllerRemote;
import com.renritor.model.auth.SMInternalProcessController;
import com.renritor.model.auth.SMOAuthExternalTokenCollector;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.model.auth.oauth.OAuthAuthRequest;
import com.renritor.model.auth.oauth.OAuthClient;
import com.renritor.model.auth.oauth.OAuthStorageController;
import com.renritor.model.auth.oauth.OAuthTokenGrant;
import com.renritor.model.security.SMConnectBruteForceValidator;
import com.renritor.model.sm.SMAdminControllerPro;
import com.renritor.model.sm.SMUserStatistics;
import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.model.sm.permissions.SMGlobalPermissionGrant;
import com.renritor.remote.client.dc.internal.DCAuthClient;
import com.renritor.remote.client.dc.internal.DCOAuthStorageClient;
import com.renritor.remote.client.dc.internal.DCSecurityControllerClient;
import com.renritor.remote.model.dc.DCEasyConfigService;
import com.renritor.remote.model.dc.DCFinishEasyConfigRequest;
import com.renritor.remote.model.dc.oauth.DCSaveAccessTokenRequest;
import com.renritor.remote.model.dc.objects.DCObjectsSettingsAddRequest;
import com.renritor.remote.model.dc.objects.DCObjectsUpdatePermissionsRequest;
import com.renritor.remote.model.dc.session.DCSessionAuthRequest;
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
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPConnectionInformation;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMCredentials;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.auth.SMSessionType;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.security.SMAuthProviderDescriptor;
import org.jkiss.dbeaver.model.security.SMObjectPermissionsGrant;
import org.jkiss.dbeaver.model.security.SMObjectSettings;
import org.jkiss.dbeaver.model.security.SMPropertyDescriptor;
import org.jkiss.dbeaver.model.security.SMSubjectType;
import org.jkiss.dbeaver.model.security.SMTeamMemberInfo;
import org.jkiss.dbeaver.model.security.SMTokens;
import org.jkiss.dbeaver.model.security.exception.SMException;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;
import org.jkiss.dbeaver.model.security.user.SMObjectPermissions;
import org.jkiss.dbeaver.model.security.user.SMTeam;
import org.jkiss.dbeaver.model.security.user.SMUser;
import org.jkiss.dbeaver.model.security.user.SMUserFilter;
import org.jkiss.dbeaver.model.security.user.SMUserImportList;
import org.jkiss.dbeaver.model.security.user.SMUserProvisioning;
import org.jkiss.dbeaver.model.security.user.SMUserTeam;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.SecurityUtils;

/**
 * One instance answers every interface listed, so users, teams, permissions, sessions, object
 * settings, API tokens and OAuth data all go through the same three clients and share the two
 * static caches.
 */
public class DCRemoteSecurityController implements SMAdminControllerPro, SMControllerRemote,
    DCEasyConfigService, SMAPITokenController, SMAPITokenDecoder, SMInternalProcessController, SMConnectBruteForceValidator, OAuthStorageController, SMOAuthExternalTokenCollector {
    /**
     * The cache is static, so every instance in the JVM shares it. Entries live five minutes from
     * being written, however often they are read. The key is a SHA-256 hex digest of the access
     * token, so the raw token is never a key. Permissions changed on the other side can be served
     * from here for up to five minutes.
     */
    private static final Cache<String, SMAuthPermissions> tokenPermissionsCache = CacheBuilder.newBuilder()
        .expireAfterWrite(Duration.ofMinutes(5))
        .build();
    /**
     * Static and shared like the token cache, with the same five-minute expiry after write. The
     * keys are built in getObjectPermissions. None of the permission-writing methods here remove
     * entries, so a change made through setObjectPermissions or addObjectPermissions can take up
     * to five minutes to show in cached reads.
     */
    private static final Cache<String, SMObjectPermissions> objectPermissionsCache = CacheBuilder.newBuilder()
        .expireAfterWrite(Duration.ofMinutes(5))
        .build();

    /**
     * Handles users, teams, subject and object permissions, object settings, API tokens,
     * brute-force locks and the OAuth state and access-token methods at the end.
     */
    private final DCSecurityControllerClient dcClient;
    /**
     * Handles authentication, sessions, server information and API-token user lookup. It also
     * loads the token permissions that fill tokenPermissionsCache.
     */
    private final DCAuthClient dcAuthClient;
    /**
     * Handles stored OAuth clients, authorization requests and token grants.
     */
    private final DCOAuthStorageClient dcOAuthClient;
    /**
     * Read only by the two cached methods, to get the active user's access token for the cache
     * key.
     */
    private final SMCredentialsProvider credentialsProvider;
    /**
     * Captured once in the constructor. Object-settings and brute-force checks test this field.
     * UI-settings and OAuth-grant checks instead ask getServerAPI on every call.
     */
    private final SMServerAPI serverAPI;

    /**
     * All three clients are built from the same configuration. The credentials provider and server
     * API are read from it once here and kept in final fields.
     */
    public DCRemoteSecurityController(DCClientConfiguration dcClientConfiguration) {
        this.dcClient = new DCSecurityControllerClient(dcClientConfiguration);
        this.dcAuthClient = new DCAuthClient(dcClientConfiguration);
        this.dcOAuthClient = new DCOAuthStorageClient(dcClientConfiguration);
        this.credentialsProvider = dcClientConfiguration.getCredentialsProvider();
        this.serverAPI = dcClientConfiguration.getServerAPI();
    }

    @Override
    public Map<String, Object> getUserCredentials(String userId, String authProviderId) throws DBException {
        return dcClient.getUserCredentials(userId, authProviderId);
    }

    /**
     * Uses the single-argument client overload with no user id, unlike getUserCredentials above,
     * which names the user.
     */
    public Map<String, Object> getCurrentUserCredentials(String authProviderId) throws DBException {
        return dcClient.getUserCredentials(authProviderId);
    }


    @Override
    public void createUser(String userId, Map<String, String> metaParameters, boolean enabled, String authRole) throws DBException {
        dcClient.createUser(
            DCUserCreateRequest.builder(userId, metaParameters, authRole)
                .setEnabled(enabled)
                .build()
        );
    }

    @Override
    public List<SMUserProvisioning> importUsers(SMUserImportList userImportList) throws DBException {
        return dcClient.importUsers(userImportList);
    }

    @Override
    public void deleteUser(String userId) throws DBException {
        dcClient.deleteUser(userId);
    }

    @Override
    public void invalidateAllTokens() throws DBException {
        dcClient.invalidateAllTokens();
    }

    @Override
    public void setUserTeams(String userId, String[] teamIds, String grantorId) throws DBException {
        dcClient.updateUserTeams(
            userId,
            DCUserTeamsUpdateRequest.builder().setTeamIds(Arrays.asList(teamIds)).build()
        );
    }

    @Override
    public void addUserTeams(String userId, String[] teamIds, String grantorId) throws DBException {
        dcClient.addUserTeams(userId, teamIds, grantorId);
    }

    @Override
    public void deleteUserTeams(String userId, String[] teamIds) throws DBException {
        dcClient.deleteUserTeams(userId, teamIds);
    }

    @Override
    public void setUserTeamRole(String userId, String teamId, String teamRole) throws DBException {
        dcClient.setUserTeamRole(userId, teamId, teamRole);
    }

    @Override
    public SMUserTeam[] getUserTeams(String userId) throws DBException {
        return dcClient.getUserTeams(userId);
    }

    @Override
    public SMUserTeam[] getCurrentUserTeams() throws DBException {
        return dcClient.getUserTeams();
    }

    @Override
    public SMUser getCurrentUser() throws DBException {
        return dcClient.getCurrentUser();
    }

    @Override
    public SMUser getUserById(@NotNull String userId) throws DBException {
        return dcClient.getUserById(userId);
    }

    @Override
    public Map<String, Object> getCurrentUserParameters() throws DBException {
        return dcClient.getUserParameters();
    }

    @Override
    public void setCurrentUserParameter(String name, Object value) throws DBException {
        dcClient.setUserParameter(DCUserUpdateParameterRequest.builder().setName(name).setValue(value).build());
    }

    @Override
    public void setCurrentUserParameters(Map<String, Object> parameters) throws DBException {
        dcClient.setUserParameters(parameters);
    }

    @Override
    public Map<String, Object> getCurrentUserUISettings() throws DBException {
        // On a server reported as legacy against 26.2.4, this returns an immutable empty map, so
        // callers see no settings instead of an error. getServerAPI asks dcAuthClient on each call
        // rather than using the stored field.
        if (SMClientUtils.isServerLegacy(getServerAPI(), "26.2.4")) {
            return Map.of();
        }
        return dcClient.getUserUISettings();
    }

    @Override
    public Map<String, Object> updateCurrentUserUISettings(Map<String, Object> settings) throws DBException {
        // Uses the same legacy check as the read above, but throws instead, because there is no
        // updated settings map to hand back.
        if (SMClientUtils.isServerLegacy(getServerAPI(), "26.2.4")) {
            throw new DBCFeatureNotSupportedException();
        }
        return dcClient.updateUserUISettings(settings);
    }

    @Override
    public void enableUser(String userId, boolean enabled, String disabledBy, String disableReason) throws DBException {
        dcClient.enableUser(
            userId,
            DCEnableUserUpdateRequest.builder(enabled).disabledBy(disabledBy).disableReason(disableReason).build()
        );
    }

    @Override
    public void setUserAuthRole(String userId, String authRole) throws DBException {
        // Fails with NullPointerException before any request is sent, so a null role never reaches
        // the client.
        Objects.requireNonNull(authRole, "auth role is null");
        dcClient.updateUserAuthRole(userId, new DCUserAuthRoleUpdateRequest(authRole));
    }

    @Override
    public void setCurrentUserCredentials(String authProviderId, Map<String, Object> credentials) throws DBException {
        dcClient.setUserCredentials(
            DCUserUpdateCredentialsRequest.builder(authProviderId).setCredentials(credentials).build()
        );
    }

    @Override
    public void setUserCredentials(String userId, String authProviderId, Map<String, Object> credentials) throws DBException {
        dcClient.setUserCredentials(
            userId,
            DCUserUpdateCredentialsRequest.builder(authProviderId).setCredentials(credentials).build()
        );
    }

    @Override
    public void deleteUserCredentials(String userId, String authProviderId) throws DBException {
        dcClient.deleteUserCredentials(userId, authProviderId);
    }

    @Override
    public String[] getCurrentUserLinkedProviders() throws DBException {
        return dcClient.getUserLinkedProviders();
    }

    @Override
    public String[] getUserLinkedProviders(String userId) throws DBException {
        return dcClient.getUserLinkedProviders(userId);
    }

    @Override
    public SMPropertyDescriptor[] getMetaParametersBySubjectType(SMSubjectType subjectType) throws DBException {
        return dcClient.getMetaParametersBySubjectType(subjectType);
    }

    @Override
    public Set<String> getUserPermissions(String userId) throws DBException {
        return dcClient.getUserPermissions(userId);
    }

    @Override
    public boolean isSessionPersisted(String id) throws DBException {
        return dcClient.isSessionPersisted(id);
    }

    @Override
    public SMAuthInfo authenticateAnonymousUser(
        @NotNull String appSessionId,
        @Nullable Map<String, Object> sessionParameters,
        @NotNull SMSessionType sessionType
    ) throws DBException {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public SMAuthInfo getAuthStatus(String authId) throws DBException {
        return dcAuthClient.getAuthStatus(authId);
    }

    @Override
    public SMAuthInfo restoreUserSession(@NotNull String appSessionId) throws DBException {
        return dcAuthClient.restoreUserSession(appSessionId);
    }

    @Override
    public void logout() throws DBException {
        dcAuthClient.logout();
    }

    @Override
    public SMTokens refreshSession(@NotNull String refreshToken) throws DBException {
        return dcAuthClient.refreshSession(refreshToken);
    }

    @Override
    public SMAuthInfo authenticate(
        @NotNull String appSessionId,
        @Nullable String previousSmSessionId,
        @Nullable Map<String, Object> sessionParameters,
        @NotNull SMSessionType sessionType,
        @NotNull String authProviderId,
        @Nullable String authProviderConfigurationId,
        @Nullable Map<String, Object> userCredentials,
        boolean forceSessionsLogout
    ) throws DBException {
        // Every argument is packed into one DCSessionAuthRequest. Only appSessionId is required by
        // the builder constructor, and the nullable values are set as given, including
        // previousSmSessionId and the forceSessionsLogout flag.
        return dcAuthClient.authenticate(
            DCSessionAuthRequest.builder(appSessionId)
                .setSessionParameters(sessionParameters)
                .setSessionType(sessionType)
                .setAuthProviderId(authProviderId)
                .setAuthProviderConfigurationId(authProviderConfigurationId)
                .setUserCredentials(userCredentials)
                .setPreviousSmSessionId(previousSmSessionId)
                .setForceSessionsLogout(forceSessionsLogout)
                .build()
        );
    }

    @Override
    public void updateSession(String sessionId, Map<String, Object> parameters) throws DBException {
        // The parameters map is wrapped in an update request addressed by sessionId.
        dcClient.updateSession(sessionId, DCSessionUpdateRequest.builder().setParameters(parameters).build());
    }

    @Override
    public void setSubjectPermissions(String subjectId, List<String> permissionIds, String grantorId) throws DBException {
        // The permission ids are wrapped in a request keyed by subjectId.
        dcClient.setSubjectPermissions(
            subjectId,
            DCSubjectUpdatePermissionsRequest.builder().setPermissionIds(permissionIds).build()
        );
    }

    @Override
    public void setGlobalSubjectPermissions(String subjectId, List<SMGlobalPermission> permissions, String grantorId) throws DBException {
        dcClient.setGlobalSubjectPermissions(subjectId, permissions, grantorId);
    }

    @Override
    public List<SMGlobalPermissionGrant> getGrantedGlobalPermissions(String subjectId) throws DBException {
        return dcClient.getGrantedGlobalPermissions(subjectId);
    }

    @Override
    public void setGlobalDefaultPermissions(List<SMGlobalPermission> permissions, String grantorId) throws DBException {
        dcClient.setGlobalDefaultPermissions(permissions, grantorId);
    }

    @Override
    public List<SMGlobalPermission> getGlobalDefaultPermissions() throws DBException {
        return dcClient.getGlobalDefaultPermissions();
    }

    @Override
    public void setObjectPermissions(
        Set<String> objectIds,
        SMObjectType objectType,
        Set<String> subjectIds,
        Set<String> permissions,
        String grantor
    ) throws DBException {
        // objectType goes into the builder constructor. The object, subject and permission sets
        // are added as setters, so one request covers every combination of the three sets.
        dcClient.setObjectPermissions(
            DCObjectsUpdatePermissionsRequest.builder(objectType)
                .setObjectIds(objectIds)
                .setSubjectIds(subjectIds)
                .setPermissions(permissions)
                .build()
        );
    }

    @Override
    public void deleteAllObjectPermissions(String objectId, SMObjectType objectType) throws DBException {
        dcClient.deleteAllObjectPermissions(objectId, objectType);
    }

    @Override
    public boolean hasAccessToUsers(String teamRole, Set<String> userIds) throws DBException {
        return dcClient.hasAccessToUsers(teamRole, userIds);
    }

    @Override
    public void deleteAllSubjectObjectPermissions(String subjectId, SMObjectType objectType) throws DBException {
        dcClient.deleteAllSubjectObjectPermissions(subjectId, objectType);
    }

    @Override
    public SMObjectPermissions getObjectPermissions(String subjectId, String objectId, SMObjectType objectType) throws DBException {
        try {
            // May return null, which the next step turns into an empty token part.
            SMCredentials credentials = credentialsProvider.getActiveUserCredentials();
            // With no active credentials or no access token the token part is empty rather than
            // null, so the lookup still goes ahead instead of failing.
            var smToken = credentials == null ? "" : CommonUtils.notEmpty(credentials.getSmAccessToken());
            // For subject "u1", object "ds1" and type datasource, the key is "u1_ds1_datasource_"
            // followed by the 64 hex characters of the token digest. All callers without an access
            // token share one key per subject, object and type.
            var requiredKey = String.join("_", List.of(subjectId, objectId, objectType.name(), SecurityUtils.sha256Hex(smToken)));
            // Building the key calls List.of, which throws NullPointerException for a null
            // subjectId or objectId, and objectType.name() fails on a null type, all before the
            // cache is touched. If the loader returns null, Guava throws
            // InvalidCacheLoadException, and runtime failures arrive as
            // UncheckedExecutionException; neither is caught here.
            return objectPermissionsCache.get(
                requiredKey,
                () -> dcClient.getObjectPermissions(subjectId, objectId, objectType)
            );
        } catch (ExecutionException e) {
            // Guava wraps checked loader exceptions in ExecutionException. A DBException cause is
            // rethrown as it is, so callers see the client's own error. Any other cause is wrapped
            // in a new DBException.
            if (e.getCause() instanceof DBException c) {
                throw c;
            }
            throw new DBException("Error during permission read", e);
        }
    }

    @Override
    public List<SMObjectPermissionsGrant> getObjectPermissionGrants(String objectId, SMObjectType smObjectType) throws DBException {
        return dcClient.getObjectPermissionGrants(objectId, smObjectType);
    }

    @Override
    public List<SMObjectPermissionsGrant> getSubjectObjectPermissionGrants(String subjectId, SMObjectType smObjectType) throws DBException {
        return dcClient.getSubjectObjectPermissionGrants(subjectId, smObjectType);
    }

    @Override
    public void addObjectPermissions(
        Set<String> objectIds,
        SMObjectType objectType,
        Set<String> subjectIds,
        Set<String> permissions,
        String grantor
    ) throws DBException {
        // Unlike setObjectPermissions, this passes the four values straight to the client without
        // building a request object.
        dcClient.addObjectPermissions(objectIds, objectType, subjectIds, permissions);
    }

    @Override
    public void deleteObjectPermissions(
        Set<String> objectIds,
        SMObjectType objectType,
        Set<String> subjectIds,
        Set<String> permissions
    ) throws DBException {
        dcClient.deleteObjectPermissions(objectIds, objectType, subjectIds, permissions);
    }

    @Override
    public List<SMObjectSettings> getObjectSettings(
        String projectId,
        SMObjectType objectType,
        String objectId,
        String[] settingIds
    ) throws DBException {
        // Tests the serverAPI field from construction. A server reported as legacy against 25.3.0
        // yields an empty immutable list instead of an error.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.3.0")) {
            return List.of();
        }
        return dcClient.getObjectSettings(
            projectId, objectType, objectId, settingIds
        );
    }

    @Override
    public void setObjectSettings(
        String projectId,
        SMObjectType objectType,
        String objectId,
        Map<String, String> settings
    ) throws DBException {
        // Against a legacy server the settings are dropped without error. A caller cannot tell
        // from this method whether anything was stored.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.3.0")) {
            return;
        }
        dcClient.setObjectSettings(
            new DCObjectsSettingsAddRequest(
                projectId, objectId, objectType, settings
            )
        );
    }

    @Override
    public void deleteObject(
        String projectId,
        String objectId,
        SMObjectType objectType
    ) throws DBException {
        // Also does nothing against a legacy server. The arguments arrive as project, object id,
        // type, but the client call takes project, type, object id.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.3.0")) {
            return;
        }
        dcClient.deleteObject(projectId, objectType, objectId);
    }

    @Override
    public List<SMTeamMemberInfo> getTeamMembersInfo(String teamId) throws DBException {
        return dcClient.getTeamMembersInfo(teamId);
    }

    @Override
    public Set<String> getSubjectPermissions(String subjectId) throws DBException {
        return dcClient.getSubjectPermissions(subjectId);
    }

    @Override
    public SMAuthPermissions getTokenPermissions() throws DBException {
        // Checked before the cache, so an unauthenticated caller always gets SMException and never
        // a cached entry.
        SMCredentials credentials = credentialsProvider.getActiveUserCredentials();
        if (credentials == null || credentials.getSmAccessToken() == null) {
            throw new SMException("User not authenticated");
        }
        try {
            var smToken = credentials.getSmAccessToken();
            // The key is only the token digest, so every instance handling the same access token
            // shares one entry, with no subject or object in the key.
            var requiredKey = SecurityUtils.sha256Hex(smToken);
            // The method reference is the Callable loader. It runs only on a cache miss or after
            // the five-minute expiry.
            return tokenPermissionsCache.get(requiredKey, dcAuthClient::currentAuthInfo);
        } catch (ExecutionException e) {
            // Unwraps the same way as getObjectPermissions: a DBException cause is rethrown, and
            // anything else becomes a new DBException.
            if (e.getCause() instanceof DBException c) {
                throw c;
            }
            throw new DBException("Error during permission read", e);
        }
    }

    @Override
    public SMAuthProviderDescriptor[] getAvailableAuthProviders() throws DBException {
        return dcAuthClient.getAvailableAuthProviders();
    }

    @Override
    public List<SMObjectPermissions> getAllAvailableObjectsPermissions(SMObjectType objectType) throws DBException {
        return dcClient.getAllAvailableObjectsPermissions(objectType);
    }

    @Override
    public int countUsers(SMUserFilter filter) throws DBException {
        return dcClient.countUsers(filter);
    }

    @Override
    public SMUserStatistics getUserStatistics() throws DBException {
        return dcClient.getUserStatistics();
    }

    @NotNull
    @Override
    public SMUser[] findUsers(@Nullable String userNameMask) throws DBException {
        return dcClient.findUsers(userNameMask);
    }

    @Nullable
    @Override
    public SMUser[] findUsers(@NotNull SMUserFilter filter) throws DBException {
        return dcClient.findUsers(filter);
    }

    @Override
    public void setSubjectMetas(String subjectId, Map<String, String> metaParameters) throws DBException {
        // Every subjectId, of whatever subject type, is sent to the client's updateUserMeta.
        dcClient.updateUserMeta(subjectId, metaParameters);
    }

    @NotNull
    @Override
    public SMTeam[] readAllTeams() throws DBException {
        return dcClient.getAllTeams();
    }

    @Override
    public SMTeam findTeam(String teamId) throws DBException {
        return dcClient.findTeam(teamId);
    }

    @Override
    public String[] getTeamMembers(String teamId) throws DBException {
        return dcClient.getTeamMembers(teamId);
    }

    @Override
    public SMTeam createTeam(String teamId, String name, String description, String grantor) throws DBException {
        // teamId and grantor are required by the builder constructor. Name and description are
        // optional setters.
        return dcClient.createTeam(
            DCTeamCreateRequest.builder(teamId, grantor).setName(name).setDescription(description).build()
        );
    }

    @Override
    public void updateTeam(String teamId, String name, String description) throws DBException {
        // Only name and description go into the request. The team is addressed by teamId in the
        // call.
        dcClient.updateTeam(
            teamId,
            DCTeamUpdateRequest.builder().setName(name).setDescription(description).build()
        );
    }

    @Override
    public void deleteTeam(String teamId, boolean force) throws DBException {
        dcClient.deleteTeam(teamId, force);
    }

    @Override
    public String ping() throws DBException {
        return dcAuthClient.ping();
    }

    @Override
    public SMServerAPI getServerAPI() throws DBException {
        return dcAuthClient.getServerAPI();
    }

    @Override
    public void finishSecurityServiceConfiguration(DCFinishEasyConfigRequest request) throws DBException {
        dcClient.finishServerConfig(request);
    }

    @Override
    public List<SMAPIToken> getCurrentUserAPITokens() throws DBException {
        return dcClient.getAPITokens();
    }

    @Override
    public SMAPIToken createAPIToken(String tokenName, Integer period, LocalDateTime expiresAt) throws DBException {
        // The request takes the name, the period and the expiry time as given. period is a boxed
        // Integer and may be null.
        return dcClient.createAPIToken(new DCCreateAPITokenRequest(tokenName, period, expiresAt));
    }

    @Override
    public void deleteAPIToken(String tokenName) throws DBException {
        dcClient.deleteAPIToken(tokenName);
    }

    @Override
    public String getUserIdFromAPIToken(String token) throws DBException {
        return dcAuthClient.getUserIdFromAPIToken(token);
    }

    @Override
    public DBPConnectionInformation getInternalDatabaseInformation() throws DBException {
        return dcAuthClient.getInternalDatabaseInformation();
    }

    @Override
    public void blockUserByBruteForceProtection(String userId) throws DBException {
        dcClient.blockUserByBruteForceProtection(userId);
    }

    @Override
    public void lockSubjectByBruteForceProtection(
        String projectId,
        String objectId,
        SMObjectType objectType,
        String subjectId
    ) throws DBException {
        // Against a server reported as legacy against 25.1.4, the lock is skipped without error,
        // using the serverAPI field.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.1.4")) {
            return;
        }
        dcClient.lockSubjectByBruteForceProtection(projectId, objectId, objectType, subjectId);
    }

    @Override
    public boolean validateCurrentUserDataSourceConnectErrorAttempts(String projectId, String dataSourceId) throws DBException {
        if (SMClientUtils.isServerLegacy(serverAPI, "25.1.4")) {
            // Against a legacy server, this reports the connect attempts as valid instead of
            // asking the server.
            return true;
        }
        // The object type is always datasource, matching the method's dataSourceId parameter.
        return dcClient.verifyDataSourceConnectAccess(projectId, dataSourceId, SMObjectType.datasource);
    }

    @Override
    public List<OAuthClient> getOAuthClients() throws DBException {
        return dcOAuthClient.getOAuthClients();
    }

    @Override
    public OAuthClient getOAuthClient(String clientId) throws DBException {
        return dcOAuthClient.getOAuthClient(clientId);
    }

    @Override
    public void saveOAuthClient(OAuthClient client) throws DBException {
        dcOAuthClient.saveOAuthClient(client);
    }

    @Override
    public void deleteOAuthClient(String clientId) throws DBException {
        dcOAuthClient.deleteOAuthClient(clientId);
    }

    @Override
    public void saveOAuthAuthRequest(OAuthAuthRequest request) throws DBException {
        // Throws DBCFeatureNotSupportedException against a server reported as legacy against
        // 26.2.5, before anything is sent.
        requireOAuthGrantSupport();
        dcOAuthClient.saveOAuthAuthRequest(request);
    }

    @Override
    public OAuthAuthRequest getOAuthAuthRequest(String code) throws DBException {
        requireOAuthGrantSupport();
        return dcOAuthClient.getOAuthAuthRequest(code);
    }

    @Override
    public boolean approveOAuthAuthRequest(String code) throws DBException {
        requireOAuthGrantSupport();
        return dcOAuthClient.approveOAuthAuthRequest(code);
    }

    @Override
    public OAuthAuthRequest consumeOAuthAuthRequest(String code) throws DBException {
        requireOAuthGrantSupport();
        // The same version guard applies to save, get, approve and consume. The delete below has
        // none.
        return dcOAuthClient.consumeOAuthAuthRequest(code);
    }

    @Override
    public void deleteOAuthAuthRequest(String code) throws DBException {
        // Unguarded, so it is forwarded even to a server that the grant methods would refuse.
        dcOAuthClient.deleteOAuthAuthRequest(code);
    }

    @Override
    public void saveOAuthTokenGrant(OAuthTokenGrant grant) throws DBException {
        requireOAuthGrantSupport();
        dcOAuthClient.saveOAuthTokenGrant(grant);
    }

    @Override
    public OAuthTokenGrant getOAuthTokenGrant(String accessToken) throws DBException {
        // On a legacy server this returns null rather than throwing like the other grant methods,
        // so callers must treat null as no grant.
        if (SMClientUtils.isServerLegacy(getServerAPI(), "26.2.5")) {
            return null;
        }
        return dcOAuthClient.getOAuthTokenGrant(accessToken);
    }

    @Override
    public OAuthTokenGrant refreshOAuthTokenGrant(
        @NotNull String refreshToken,
        @Nullable String clientId,
        @Nullable String resource
    ) throws DBException {
        // Guarded like the other grant writes. clientId and resource may be null and are forwarded
        // unchanged.
        requireOAuthGrantSupport();
        return dcOAuthClient.refreshOAuthTokenGrant(refreshToken, clientId, resource);
    }

    /**
     * Shared guard for six methods: save, get, approve and consume of auth requests, plus save and
     * refresh of token grants. It throws DBCFeatureNotSupportedException when the server API,
     * fetched afresh through getServerAPI, is reported as legacy against 26.2.5.
     */
    private void requireOAuthGrantSupport() throws DBException {
        if (SMClientUtils.isServerLegacy(getServerAPI(), "26.2.5")) {
            throw new DBCFeatureNotSupportedException("OAuth grants require Domain Controller 26.2.5 or newer");
        }
    }

    @Override
    public String createOAuthState() throws DBException {
        return dcClient.createOAuthState();
    }

    @Override
    public String getOAuthAccessToken(String state) throws DBException {
        return dcClient.getOAuthAccessToken(state);
    }

    @Override
    public void saveOAuthAccessToken(String state, String token, String errorMessage) throws DBException {
        // The state, the token and the error message are packed into one request. Token and
        // errorMessage are passed as given, with no check here that either is set.
        dcClient.saveOAuthAccessToken(new DCSaveAccessTokenRequest(state, token, errorMessage));
    }
}
