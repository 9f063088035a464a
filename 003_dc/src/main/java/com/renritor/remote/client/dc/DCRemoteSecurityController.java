package com.renritor.remote.client.dc;

import com.renritor.model.auth.SMAPIToken;
import com.renritor.model.auth.SMAPITokenController;
import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMControllerRemote;
import com.renritor.model.auth.SMInternalProcessController;
import com.renritor.model.auth.SMOAuthExternalTokenCollector;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.model.auth.oauth.OAuthAuthRequest;
import com.renritor.model.auth.oauth.OAuthClient;
import com.renritor.model.auth.oauth.OAuthStorageController;
import com.renritor.model.security.SMConnectBruteForceValidator;
import com.renritor.model.sm.SMAdminControllerPro;
import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.model.sm.permissions.SMGlobalPermissionGrant;
import com.renritor.remote.client.dc.internal.DCAuthClient;
import com.renritor.remote.client.dc.internal.DCOAuthStorageClient;
import com.renritor.remote.client.dc.internal.DCSecurityControllerClient;
import com.renritor.remote.client.dc.model.DCEasyConfigService;
import com.renritor.remote.client.dc.model.DCFinishEasyConfigRequest;
import com.renritor.remote.client.dc.model.oauth.DCSaveAccessTokenRequest;
import com.renritor.remote.client.dc.model.objects.DCObjectsSettingsAddRequest;
import com.renritor.remote.client.dc.model.objects.DCObjectsUpdatePermissionsRequest;
import com.renritor.remote.client.dc.model.session.DCSessionAuthRequest;
import com.renritor.remote.client.dc.model.session.DCSessionUpdateRequest;
import com.renritor.remote.client.dc.model.subjects.DCSubjectUpdatePermissionsRequest;
import com.renritor.remote.client.dc.model.team.DCTeamCreateRequest;
import com.renritor.remote.client.dc.model.team.DCTeamUpdateRequest;
import com.renritor.remote.client.dc.model.user.DCCreateAPITokenRequest;
import com.renritor.remote.client.dc.model.user.DCEnableUserUpdateRequest;
import com.renritor.remote.client.dc.model.user.DCUserAuthRoleUpdateRequest;
import com.renritor.remote.client.dc.model.user.DCUserCreateRequest;
import com.renritor.remote.client.dc.model.user.DCUserTeamsUpdateRequest;
import com.renritor.remote.client.dc.model.user.DCUserUpdateCredentialsRequest;
import com.renritor.remote.client.dc.model.user.DCUserUpdateParameterRequest;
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
import org.jkiss.utils.SecurityUtils;

/**
 * Remote implementation of the security, admin, token, brute-force and OAuth storage interfaces.
 * Almost every method forwards to one of three clients built from the same configuration. The
 * exceptions are the two cached permission reads and the calls guarded by a server version check.
 */
public class DCRemoteSecurityController implements SMAdminControllerPro, SMControllerRemote, DCEasyConfigService, SMAPITokenController,
    SMInternalProcessController, SMConnectBruteForceValidator, OAuthStorageController, SMOAuthExternalTokenCollector {

    /**
     * Static, so the cache is shared by every instance in the JVM. It is keyed by the hex SHA-256
     * of the access token, so each token gets its own entry and the raw token is never held as a
     * key. Entries expire five minutes after they are written, and nothing in this class evicts
     * them earlier. A permission change made on the server can therefore take up to five minutes
     * to show here.
     */
    private static final Cache<String, SMAuthPermissions> tokenPermissionsCache = CacheBuilder.newBuilder()
        .expireAfterWrite(Duration.ofMinutes(5))
        .build();

    /**
     * Same lifetime and sharing as the token cache. The key also carries subject, object and
     * object type, so one token can hold many entries.
     */
    private static final Cache<String, SMObjectPermissions> objectPermissionsCache = CacheBuilder.newBuilder()
        .expireAfterWrite(Duration.ofMinutes(5))
        .build();


    private final DCSecurityControllerClient dcClient;
    private final DCAuthClient dcAuthClient;
    private final DCOAuthStorageClient dcOAuthClient;

    private final SMCredentialsProvider credentialsProvider;
    private final SMServerAPI serverAPI;

    /**
     * All three clients get the same configuration. The credentials provider and server API are
     * read from it once, here.
     */
    public DCRemoteSecurityController(DCClientConfiguration dcClientConfiguration) {
        this.dcClient = new DCSecurityControllerClient(dcClientConfiguration);
        this.dcAuthClient = new DCAuthClient(dcClientConfiguration);
        this.dcOAuthClient = new DCOAuthStorageClient(dcClientConfiguration);
        this.credentialsProvider = dcClientConfiguration.getCredentialsProvider();
        // The version checks below use this snapshot, not the value returned by getServerAPI().
        this.serverAPI = dcClientConfiguration.getServerAPI();
    }

    @Override
    public Map<String, Object> getUserCredentials(String userId, String authProviderId) throws DBException {
        return dcClient.getUserCredentials(userId, authProviderId);
    }

    @Override
    public Map<String, Object> getCurrentUserCredentials(String authProviderId) throws DBException {
        return dcClient.getUserCredentials(authProviderId);
    }

    @Override
    public void createUser(String userId, Map<String, String> metaParameters, boolean enabled, String authRole) throws DBException {
        dcClient.createUser(DCUserCreateRequest.builder(userId, metaParameters, authRole).setEnabled(enabled).build());
    }

    @Override
    public List<SMUserProvisioning> importUsers(SMUserImportList smUserImportList) throws DBException {
        return dcClient.importUsers(smUserImportList);
    }

    @Override
    public void deleteUser(String userId) throws DBException {
        dcClient.deleteUser(userId);
    }

    @Override
    public void invalidateAllTokens() throws DBException {
        dcClient.invalidateAllTokens();
    }


    /**
     * Arrays.asList wraps the given array without copying it, and it throws if teamIds is null.
     */
    @Override
    public void setUserTeams(String userId, String[] teamIds, String grantorId) throws DBException {
        dcClient.updateUserTeams(userId, DCUserTeamsUpdateRequest.builder().setTeamIds(Arrays.asList(teamIds)).build());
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
    public SMUser getUserById(String userId) throws DBException {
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
    public void enableUser(String userId, boolean enabled, String disabledBy, String disableReason) throws DBException {
        dcClient.enableUser(
            userId,
            DCEnableUserUpdateRequest.builder(enabled)
                .disabledBy(disabledBy)
                .disableReason(disableReason)
                .build()
        );
    }

    /**
     * The null check fails before any request is sent, so no update request is ever built with a
     * null role.
     */
    @Override
    public void setUserAuthRole(String userId, String authRole) throws DBException {
        Objects.requireNonNull(authRole, "auth role is null");
        dcClient.updateUserAuthRole(userId, new DCUserAuthRoleUpdateRequest(authRole));
    }

    @Override
    public void setCurrentUserCredentials(String authProvider, Map<String, Object> credentials) throws DBException {
        dcClient.setUserCredentials(DCUserUpdateCredentialsRequest.builder(authProvider).setCredentials(credentials).build());
    }

    @Override
    public void setUserCredentials(String userId, String authProvider, Map<String, Object> credentials) throws DBException {
        dcClient.setUserCredentials(userId, DCUserUpdateCredentialsRequest.builder(authProvider).setCredentials(credentials).build());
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

    public SMPropertyDescriptor[] getMetaParametersBySubjectType(SMSubjectType smSubjectType) throws DBException {
        return dcClient.getMetaParametersBySubjectType(smSubjectType);
    }

    @Override
    public Set<String> getUserPermissions(String userId) throws DBException {
        return dcClient.getUserPermissions(userId);
    }

    @Override
    public boolean isSessionPersisted(String id) throws DBException {
        return dcClient.isSessionPersisted(id);
    }


    // ---------------------------------------------
    // Authentication
    // ---------------------------------------------

    @Override
    public SMAuthInfo authenticateAnonymousUser(
        String appSessionId,
        Map<String, Object> sessionParameters,
        SMSessionType smSessionType
    ) throws DBException {
        // Anonymous sign-in is not offered through this controller, and every call fails with this
        // exception.
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public SMAuthInfo getAuthStatus(String authId) throws DBException {
        return dcAuthClient.getAuthStatus(authId);
    }

    @Override
    public SMAuthInfo restoreUserSession(String appSessionId) throws DBException {
        return dcAuthClient.restoreUserSession(appSessionId);
    }

    @Override
    public void logout() throws DBException {
        dcAuthClient.logout();
    }

    @Override
    public SMTokens refreshSession(String refreshToken) throws DBException {
        return dcAuthClient.refreshSession(refreshToken);
    }

    @Override
    public SMAuthInfo authenticate(
        String appSessionId,
        String previousSmSessionId,
        Map<String, Object> sessionParameters,
        SMSessionType smSessionType,
        String authProviderId,
        String authProviderConfigurationId,
        Map<String, Object> userCredentials,
        boolean forceSessionsLogout
    ) throws DBException {
        return dcAuthClient.authenticate(
            DCSessionAuthRequest.builder(appSessionId)
                .setSessionParameters(sessionParameters)
                .setSessionType(smSessionType)
                .setAuthProviderId(authProviderId)
                .setAuthProviderConfigurationId(authProviderConfigurationId)
                .setUserCredentials(userCredentials)
                .setPreviousSmSessionId(previousSmSessionId)
                .setForceSessionsLogout(forceSessionsLogout)
                .build()
        );
    }

    // ---------------------------------------------
    // Session management
    // ---------------------------------------------

    @Override
    public void updateSession(String sessionId, Map<String, Object> updatedParameters) throws DBException {
        dcClient.updateSession(sessionId, DCSessionUpdateRequest.builder().setParameters(updatedParameters).build());
    }

    @Override
    public void setSubjectPermissions(String subjectId, List<String> permissions, String grantor) throws DBException {
        dcClient.setSubjectPermissions(subjectId, DCSubjectUpdatePermissionsRequest.builder().setPermissionIds(permissions).build());
    }

    public void setGlobalSubjectPermissions(String subjectId, List<SMGlobalPermission> permissions, String grantor) throws DBException {
        dcClient.setGlobalSubjectPermissions(subjectId, permissions, grantor);
    }

    @Override
    public List<SMGlobalPermissionGrant> getGrantedGlobalPermissions(String subjectId) throws DBException {
        return dcClient.getGrantedGlobalPermissions(subjectId);
    }

    @Override
    public void setGlobalDefaultPermissions(List<SMGlobalPermission> permissions, String grantor) throws DBException {
        dcClient.setGlobalDefaultPermissions(permissions, grantor);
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
        dcClient.setObjectPermissions(
            DCObjectsUpdatePermissionsRequest.builder(objectType)
                .setObjectIds(objectIds)
                .setSubjectIds(subjectIds)
                .setPermissions(permissions)
                .build()
        );
    }

    @Override
    public void deleteAllObjectPermissions(String objectId, SMObjectType smObjectType) throws DBException {
        dcClient.deleteAllObjectPermissions(objectId, smObjectType);
    }

    @Override
    public boolean hasAccessToUsers(String teamRole, Set<String> userIds) throws DBException {
        return dcClient.hasAccessToUsers(teamRole, userIds);
    }

    @Override
    public void deleteAllSubjectObjectPermissions(String subjectId, SMObjectType smObjectType) throws DBException {
        dcClient.deleteAllSubjectObjectPermissions(subjectId, smObjectType);
    }

    /**
     * Cached per subject, object, type and caller token. A repeat call within five minutes returns
     * the stored result without contacting the server.
     */
    @Override
    public SMObjectPermissions getObjectPermissions(String subjectId, String objectId, SMObjectType objectType) throws DBException {
        try {
            // If there are no active credentials the token becomes an empty string. All such calls
            // then share entries for the same subject, object and type.
            SMCredentials currentCredentials = credentialsProvider.getActiveUserCredentials();
            String accessToken = (currentCredentials == null) ? "" : currentCredentials.getSmAccessToken();
            // Example: subject "u1", object "ds1", type datasource gives "u1_ds1_datasource_"
            // followed by the token hash. List.of rejects null elements, so subjectId and objectId
            // must not be null. objectType must not be null either, because name() is called on
            // it.
            String cacheKey = String.join(
                "_",
                List.of(
                    subjectId,
                    objectId,
                    objectType.name(),
                    SecurityUtils.sha256Hex(accessToken)
                )
            );
            // Guava runs the loader only when the key is absent. If the loader throws, nothing is
            // stored, so the next call retries. A null result from the loader is rejected by Guava
            // with an unchecked exception rather than being cached.
            return objectPermissionsCache.get(
                cacheKey,
                () -> dcClient.getObjectPermissions(subjectId, objectId, objectType)
            );
        } catch (ExecutionException e) {
            // Guava wraps checked exceptions from the loader in ExecutionException. Rethrowing the
            // cause keeps the original DBException type and message for callers.
            if (e.getCause() instanceof DBException) {
                throw (DBException) e.getCause();
            }
            // Any other checked cause is wrapped so the method still throws only DBException.
            // Unchecked failures pass through untouched, because they arrive as a different
            // exception type.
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
    public void addObjectPermissions(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds, Set<String> permissions, String grantor) throws DBException {
        dcClient.addObjectPermissions(objectIds, objectType, subjectIds, permissions);
    }

    @Override
    public void deleteObjectPermissions(Set<String> removedObjects, SMObjectType objectType, Set<String> subjectIds, Set<String> permissions) throws DBException {
        dcClient.deleteObjectPermissions(removedObjects, objectType, subjectIds, permissions);
    }

    /**
     * Object settings exist only on servers not flagged legacy against 25.3.0.
     */
    @Override
    public List<SMObjectSettings> getObjectSettings(String projectId, SMObjectType objectType, String objectId, String[] settingIds) throws DBException {
        // On such servers reads return an empty list instead of failing, so callers need no
        // version check of their own.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.3.0")) {
            return List.of();
        }
        return dcClient.getObjectSettings(projectId, objectType, objectId, settingIds);
    }

    @Override
    public void setObjectSettings(String projectId, SMObjectType objectType, String objectId, Map<String, String> settings) throws DBException {
        // On a legacy server the settings are dropped without error, so a later read also returns
        // an empty list.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.3.0")) {
            return;
        }

        dcClient.setObjectSettings(
            new DCObjectsSettingsAddRequest(projectId, objectId, objectType, settings)
        );
    }

    @Override
    public void deleteObject(String projectId, String objectId, SMObjectType smObjectType) throws DBException {
        // On a legacy server the delete is skipped without error.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.3.0")) {
            return;
        }
        dcClient.deleteObject(projectId, smObjectType, objectId);
    }

    @Override
    public List<SMTeamMemberInfo> getTeamMembersInfo(String teamId) throws DBException {
        return dcClient.getTeamMembersInfo(teamId);
    }

    @Override
    public Set<String> getSubjectPermissions(String subjectId) throws DBException {
        return dcClient.getSubjectPermissions(subjectId);
    }

    /**
     * Cached per access token, keyed by its hash. Repeated permission checks within five minutes
     * make no request.
     */
    @Override
    public SMAuthPermissions getTokenPermissions() throws DBException {
        SMCredentials activeUserCredentials = credentialsProvider.getActiveUserCredentials();
        // A missing token is rejected before the cache is touched, so the cache never holds an
        // entry for an unauthenticated caller.
        if (activeUserCredentials == null || activeUserCredentials.getSmAccessToken() == null) {
            throw new SMException("User not authenticated");
        }
        try {
            String accessToken = activeUserCredentials.getSmAccessToken();
            String hex = SecurityUtils.sha256Hex(accessToken);
            // The loader takes no argument. The entry therefore holds whatever currentAuthInfo
            // returns at load time, stored under this token's hash.
            return tokenPermissionsCache.get(
                hex,
                dcAuthClient::currentAuthInfo
            );
        } catch (ExecutionException e) {
            // Same unwrapping as in getObjectPermissions: a DBException from the loader reaches
            // the caller unchanged.
            if (e.getCause() instanceof DBException) {
                throw (DBException) e.getCause();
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
    public int countUsers(SMUserFilter smUserFilter) throws DBException {
        return dcClient.countUsers(smUserFilter);
    }

    @Override
    public SMUser[] findUsers(String userNameMask) throws DBException {
        return dcClient.findUsers(userNameMask);
    }

    @Override
    public SMUser[] findUsers(SMUserFilter smUserFilter) throws DBException {
        return dcClient.findUsers(smUserFilter);
    }

    @Override
    public void setSubjectMetas(String subjectId, Map<String, String> metas) throws DBException {
        dcClient.updateUserMeta(subjectId, metas);
    }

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
        return dcClient.createTeam(
            DCTeamCreateRequest.builder(teamId, grantor)
                .setName(name)
                .setDescription(description)
                .build()
        );
    }

    @Override
    public void updateTeam(String teamId, String name, String description) throws DBException {
        dcClient.updateTeam(teamId, DCTeamUpdateRequest.builder().setName(name).setDescription(description).build());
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
    public void finishSecurityServiceConfiguration(DCFinishEasyConfigRequest configRequest) throws DBException {
        dcClient.finishServerConfig(configRequest);
    }

    @Override
    public List<SMAPIToken> getCurrentUserAPITokens() throws DBException {
        return dcClient.getAPITokens();
    }

    /**
     * Both the period and the explicit expiry are forwarded as given, and either may be null. How
     * they combine is left to the server.
     */
    @Override
    public SMAPIToken createAPIToken(String tokenName, Integer period, LocalDateTime expiresAt) throws DBException {
        return dcClient.createAPIToken(new DCCreateAPITokenRequest(tokenName, period, expiresAt));
    }

    @Override
    public void deleteAPIToken(String tokenName) throws DBException {
        dcClient.deleteAPIToken(tokenName);
    }

    @Override
    public DBPConnectionInformation getInternalDatabaseInformation() throws DBException {
        return dcAuthClient.getInternalDatabaseInformation();
    }

    @Override
    public void blockUserByBruteForceProtection(String userId) throws DBException {
        dcClient.blockUserByBruteForceProtection(userId);
    }

    /**
     * Subject locking needs a server that is not flagged legacy against 25.1.4.
     */
    @Override
    public void lockSubjectByBruteForceProtection(
        String projectId,
        String objectId,
        SMObjectType objectType,
        String subjectId
    ) throws DBException {
        // On a legacy server the lock request is skipped without error, so the subject stays
        // unlocked.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.1.4")) {
            return;
        }
        dcClient.lockSubjectByBruteForceProtection(
            projectId,
            objectId,
            objectType,
            subjectId
        );
    }

    @Override
    public boolean validateCurrentUserDataSourceConnectErrorAttempts(String projectId, String dataSourceId) throws DBException {
        // On a legacy server the check reports true. Connect attempts are then never refused by
        // this method.
        if (SMClientUtils.isServerLegacy(serverAPI, "25.1.4")) {
            return true;
        }
        // The check is always made for the datasource object type, whatever kind of object the
        // caller has in mind.
        return dcClient.verifyDataSourceConnectAccess(projectId, dataSourceId, SMObjectType.datasource);
    }

    // ---------------------------------------------
    // OAuth
    // ---------------------------------------------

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
        dcOAuthClient.saveOAuthAuthRequest(request);
    }

    @Override
    public OAuthAuthRequest getOAuthAuthRequest(String code) throws DBException {
        return dcOAuthClient.getOAuthAuthRequest(code);
    }

    @Override
    public void deleteOAuthAuthRequest(String code) throws DBException {
        dcOAuthClient.deleteOAuthAuthRequest(code);
    }

    /**
     * State creation and access-token handling go through the security client, not the OAuth
     * storage client used by the methods above.
     */
    @Override
    public String createOAuthState() throws DBException {
        return dcClient.createOAuthState();
    }

    @Override
    public String getOAuthAccessToken(String state) throws DBException {
        return dcClient.getOAuthAccessToken(state);
    }

    /**
     * The error message travels with the state and token in one request, so a failed exchange can
     * be recorded under its state.
     */
    @Override
    public void saveOAuthAccessToken(String state, String token, String errorMessage) throws DBException {
        dcClient.saveOAuthAccessToken(new DCSaveAccessTokenRequest(state, token, errorMessage));
    }

}
