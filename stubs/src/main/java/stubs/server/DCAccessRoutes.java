// Stand-in for the domain controller's access endpoints: subject, global and object permissions,
// object settings, sessions, brute-force protection, easy config, API tokens and OAuth storage,
// answered from the stand-in server's users and the state kept here.
package stubs.server;

import com.renritor.model.auth.SMAPIToken;
import com.renritor.model.auth.oauth.OAuthAuthRequest;
import com.renritor.model.auth.oauth.OAuthClient;
import com.renritor.model.auth.oauth.OAuthTokenGrant;
import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.model.sm.permissions.SMGlobalPermissionGrant;
import com.renritor.remote.model.dc.DCFinishEasyConfigRequest;
import com.renritor.remote.model.dc.DCOAuthTokenLookupRequest;
import com.renritor.remote.model.dc.DCOAuthTokenRefreshRequest;
import com.renritor.remote.model.dc.oauth.DCSaveAccessTokenRequest;
import com.renritor.remote.model.dc.objects.DCObjectsSettingsAddRequest;
import com.renritor.remote.model.dc.objects.DCObjectsUpdatePermissionsRequest;
import com.renritor.remote.model.dc.session.DCSessionUpdateRequest;
import com.renritor.remote.model.dc.subjects.DCSubjectUpdatePermissionsRequest;
import com.renritor.remote.model.dc.user.DCCreateAPITokenRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jkiss.dbeaver.model.auth.SMAuthConfiguration;
import org.jkiss.dbeaver.model.security.SMObjectPermissionsGrant;
import org.jkiss.dbeaver.model.security.SMObjectSettings;
import org.jkiss.dbeaver.model.security.user.SMObjectPermissions;

import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.ServerError;
import stubs.server.StandInServer.User;

public class DCAccessRoutes {

    /** An object that permissions are granted on. */
    private record ObjectRef(String objectType, String objectId) {
    }

    /** An object whose settings are kept, within its project. */
    private record ProjectObject(String projectId, String objectType, String objectId) {
    }

    /** What the external OAuth flow stored for a state: the token, or the error it ended with. */
    private record ExternalToken(String token, String errorMessage) {
    }

    private final StandInServer server;
    private final DCUserRoutes userRoutes;
    private final Map<String, List<SMGlobalPermissionGrant>> globalGrants = new LinkedHashMap<>();
    private List<SMGlobalPermission> globalDefaults = List.of();
    /** Object, then subject, then the permissions granted. */
    private final Map<ObjectRef, Map<String, Set<String>>> objectPermissions = new LinkedHashMap<>();
    private final Map<ProjectObject, Map<String, String>> objectSettings = new LinkedHashMap<>();
    private final Set<List<String>> bruteForceLocks = new HashSet<>();
    private List<SMAuthConfiguration> authConfigurations;
    /** User, then token name, then the token. */
    private final Map<String, Map<String, SMAPIToken>> apiTokens = new LinkedHashMap<>();
    private final Map<String, OAuthClient> oauthClients = new LinkedHashMap<>();
    private final Map<String, OAuthAuthRequest> oauthRequests = new LinkedHashMap<>();
    private final Map<String, OAuthTokenGrant> oauthGrants = new LinkedHashMap<>();
    private final Map<String, ExternalToken> externalTokens = new LinkedHashMap<>();

    DCAccessRoutes(StandInServer server, DCUserRoutes userRoutes) {
        this.server = server;
        this.userRoutes = userRoutes;
        addPermissionRoutes();
        addObjectRoutes();
        addSessionRoutes();
        addTokenRoutes();
        addOAuthRoutes();
    }

    private void addPermissionRoutes() {
        server.route("PUT", "/dc/admin/subjects/([^/]+)/permissions", true, request -> {
            Set<String> permissions = subjectPermissions(request.path().group(1));
            permissions.clear();
            permissions.addAll(request.json(DCSubjectUpdatePermissionsRequest.class).getPermissionIds());
            return null;
        });
        server.route("GET", "/dc/subjects/([^/]+)/permissions", true, request ->
            subjectPermissions(request.path().group(1)));
        server.route("GET", "/dc/users/([^/]+)/permissions", true, request ->
            server.effectivePermissions(userRoutes.user(request.path().group(1))));
        server.route("PUT", "/dc/admin/subjects/permissions/global", true, request -> {
            globalDefaults = List.of(request.json(SMGlobalPermission[].class));
            return null;
        });
        server.route("GET", "/dc/admin/subjects/permissions/global", true, request -> globalDefaults);
        server.route("PUT", "/dc/admin/subjects/([^/]+)/permissions/global", true, request -> {
            String subjectId = request.path().group(1);
            globalGrants.put(subjectId, List.of(request.json(SMGlobalPermission[].class)).stream()
                .map(permission -> new SMGlobalPermissionGrant(subjectId, permission.permissionId(), request.query("grantorId")))
                .toList());
            return null;
        });
        server.route("GET", "/dc/admin/subjects/([^/]+)/permissions/global/grants", true, request ->
            globalGrants.getOrDefault(request.path().group(1), List.of()));
        // Whether the caller may manage these users: an admin may, anyone else only those who share a
        // team in which the caller holds the given role.
        server.route("POST", "/dc/users/access", true, request -> {
            User caller = request.session().user;
            String teamRole = request.query("teamRole");
            if (server.effectivePermissions(caller).contains(StandInServer.ADMIN_PERMISSION)) {
                return true;
            }
            for (String userId : request.json(String[].class)) {
                User user = userRoutes.user(userId);
                if (caller.teams.entrySet().stream().noneMatch(team -> user.teams.containsKey(team.getKey())
                    && (teamRole == null || teamRole.equals(team.getValue())))) {
                    return false;
                }
            }
            return true;
        });
    }

    private void addObjectRoutes() {
        server.route("GET", "/dc/objects/settings", true, request -> {
            List<String> settingIds = request.query().get("settingIds");
            List<SMObjectSettings> result = new ArrayList<>();
            objectSettings.forEach((object, settings) -> {
                if (object.projectId().equals(request.query("projectId"))
                    && matches(request.query("objectType"), object.objectType())
                    && matches(request.query("objectId"), object.objectId())) {
                    Map<String, String> selected = new LinkedHashMap<>(settings);
                    if (settingIds != null) {
                        selected.keySet().retainAll(settingIds);
                    }
                    result.add(new SMObjectSettings(object.objectId(), selected));
                }
            });
            return result;
        });
        server.route("POST", "/dc/objects/settings", true, request -> {
            DCObjectsSettingsAddRequest add = request.json(DCObjectsSettingsAddRequest.class);
            objectSettings.computeIfAbsent(new ProjectObject(add.projectId(), add.objectType().name(), add.objectId()),
                key -> new LinkedHashMap<>()).putAll(add.settings());
            return null;
        });
        server.route("DELETE", "/dc/admin/objects/delete", true, request -> {
            objectSettings.remove(new ProjectObject(request.query("projectId"), request.query("objectType"), request.query("objectId")));
            objectPermissions.remove(new ObjectRef(request.query("objectType"), request.query("objectId")));
            return null;
        });
        server.route("POST", "/dc/objects", true, request -> {
            DCObjectsUpdatePermissionsRequest update = request.json(DCObjectsUpdatePermissionsRequest.class);
            for (String objectId : update.getObjectIds()) {
                Map<String, Set<String>> grants = grants(new ObjectRef(update.getObjectType().name(), objectId));
                update.getSubjectIds().forEach(subjectId -> grants.put(subjectId, new LinkedHashSet<>(update.getPermissions())));
            }
            return null;
        });
        server.route("POST", "/dc/admin/objects", true, request -> {
            changeGrants(request, true);
            return null;
        });
        server.route("DELETE", "/dc/admin/objects", true, request -> {
            changeGrants(request, false);
            return null;
        });
        server.route("GET", "/dc/objects", true, request -> {
            Set<String> subjects = subjectsOf(request.session().user.userId);
            List<SMObjectPermissions> result = new ArrayList<>();
            objectPermissions.forEach((object, grants) -> {
                if (object.objectType().equals(request.query("objectType"))) {
                    Set<String> permissions = permissionsOf(grants, subjects);
                    if (!permissions.isEmpty()) {
                        result.add(new SMObjectPermissions(object.objectId(), permissions));
                    }
                }
            });
            return result;
        });
        server.route("GET", "/dc/objects/([^/]+)", true, request -> {
            String objectId = request.path().group(1);
            return new SMObjectPermissions(objectId, permissionsOf(
                grants(new ObjectRef(request.query("objectType"), objectId)), subjectsOf(request.query("subjectId"))));
        });
        server.route("DELETE", "/dc/objects/([^/]+)", true, request -> {
            objectPermissions.remove(new ObjectRef(request.query("objectType"), request.path().group(1)));
            return null;
        });
        server.route("GET", "/dc/objects/([^/]+)/grants", true, request -> {
            String objectId = request.path().group(1);
            return grants(new ObjectRef(request.query("objectType"), objectId)).entrySet().stream()
                .map(grant -> new SMObjectPermissionsGrant(grant.getKey(), new SMObjectPermissions(objectId, grant.getValue())))
                .toList();
        });
        server.route("GET", "/dc/admin/objects/grants", true, request -> {
            String subjectId = request.query("subjectId");
            List<SMObjectPermissionsGrant> result = new ArrayList<>();
            objectPermissions.forEach((object, grants) -> {
                if (object.objectType().equals(request.query("objectType")) && grants.containsKey(subjectId)) {
                    result.add(new SMObjectPermissionsGrant(subjectId, new SMObjectPermissions(object.objectId(), grants.get(subjectId))));
                }
            });
            return result;
        });
        server.route("DELETE", "/dc/admin/objects/grants", true, request -> {
            objectPermissions.forEach((object, grants) -> {
                if (object.objectType().equals(request.query("objectType"))) {
                    grants.remove(request.query("subjectId"));
                }
            });
            return null;
        });
    }

    private void addSessionRoutes() {
        server.route("PUT", "/dc/sessions/([^/]+)", true, request -> {
            session(request.path().group(1)).parameters.putAll(request.json(DCSessionUpdateRequest.class).getParameters());
            return null;
        });
        server.route("GET", "/dc/sessions/([^/]+)/persistence", true, request ->
            server.sessions.containsKey(request.path().group(1)));
        // A user blocked by brute-force protection is disabled, so it can't sign in any more.
        server.route("POST", "/dc/admin/users/([^/]+)/bruteForceDisable", true, request -> {
            userRoutes.user(request.path().group(1)).enabled = false;
            return null;
        });
        server.route("POST", "/dc/admin/objects/lock", true, request -> {
            bruteForceLocks.add(List.of(request.query("projectId"), request.query("objectType"),
                request.query("objectId"), request.query("subjectId")));
            return null;
        });
        server.route("GET", "/dc/objects/([^/]+)/validate", true, request -> !bruteForceLocks.contains(List.of(
            request.query("projectId"), request.query("objectType"), request.path().group(1), request.session().user.userId)));
        // Easy config runs once: it makes the given user an administrator who signs in with the given
        // password, and keeps the auth configurations.
        server.route("POST", "/dc/easy-config/finish", true, request -> {
            if (authConfigurations != null) {
                throw new ServerError(409, "The server is already configured");
            }
            DCFinishEasyConfigRequest finish = request.json(DCFinishEasyConfigRequest.class);
            User admin = server.users.computeIfAbsent(finish.user(), id -> new User(id, null, true, "admin"));
            admin.permissions.add(StandInServer.ADMIN_PERMISSION);
            admin.credentials.put(StandInServer.LOCAL_PROVIDER, new LinkedHashMap<>(Map.of("password", finish.password())));
            authConfigurations = finish.authInfos();
            return null;
        });
    }

    private void addTokenRoutes() {
        server.route("GET", "/dc/users/tokens", true, request -> userTokens(request).values());
        server.route("PUT", "/dc/users/tokens", true, request -> {
            String tokenName = request.json(DCCreateAPITokenRequest.class).tokenName();
            if (userTokens(request).containsKey(tokenName)) {
                throw new ServerError(409, "Token " + tokenName + " already exists");
            }
            SMAPIToken token = new SMAPIToken(tokenName, UUID.randomUUID().toString());
            userTokens(request).put(tokenName, token);
            return token;
        });
        server.route("DELETE", "/dc/users/tokens", true, request -> {
            userTokens(request).remove(request.query("tokenName"));
            return null;
        });
        server.route("POST", "/dc/auth/api-token", true, request -> {
            String token = new String(request.body(), StandardCharsets.UTF_8);
            return apiTokens.entrySet().stream()
                .filter(user -> user.getValue().values().stream().anyMatch(apiToken -> apiToken.getToken().equals(token)))
                .map(Map.Entry::getKey).findFirst()
                .orElseThrow(() -> new ServerError(401, "Invalid API token"));
        });
    }

    private void addOAuthRoutes() {
        server.route("GET", "/dc/oauth/clients", true, request -> oauthClients.values());
        server.route("GET", "/dc/oauth/clients/([^/]+)", true, request -> oauthClients.get(request.path().group(1)));
        server.route("POST", "/dc/oauth/clients", true, request -> {
            OAuthClient client = request.json(OAuthClient.class);
            oauthClients.put(client.getClientId(), client);
            return null;
        });
        server.route("DELETE", "/dc/oauth/clients/([^/]+)", true, request -> {
            oauthClients.remove(request.path().group(1));
            return null;
        });
        server.route("POST", "/dc/oauth/request", true, request -> {
            OAuthAuthRequest authRequest = request.json(OAuthAuthRequest.class);
            oauthRequests.put(authRequest.getCode(), authRequest);
            return null;
        });
        server.route("GET", "/dc/oauth/request/([^/]+)", true, request -> oauthRequests.get(request.path().group(1)));
        server.route("POST", "/dc/oauth/request/([^/]+)/approve", true, request -> {
            OAuthAuthRequest authRequest = oauthRequests.get(request.path().group(1));
            if (authRequest == null) {
                return false;
            }
            oauthRequests.put(authRequest.getCode(),
                new OAuthAuthRequest(authRequest.getCode(), authRequest.getClientId(), authRequest.getUserId(), true));
            return true;
        });
        // A code is consumed once: the request is handed out and forgotten.
        server.route("POST", "/dc/oauth/request/([^/]+)/consume", true, request -> {
            OAuthAuthRequest authRequest = oauthRequests.remove(request.path().group(1));
            if (authRequest == null) {
                throw new ServerError(404, "No auth request for code " + request.path().group(1));
            }
            return authRequest;
        });
        server.route("DELETE", "/dc/oauth/request/([^/]+)", true, request -> {
            oauthRequests.remove(request.path().group(1));
            return null;
        });
        server.route("POST", "/dc/oauth/token", true, request -> {
            OAuthTokenGrant grant = request.json(OAuthTokenGrant.class);
            oauthGrants.put(grant.getAccessToken(), grant);
            return null;
        });
        server.route("POST", "/dc/oauth/token/lookup", true, request ->
            oauthGrants.get(request.json(DCOAuthTokenLookupRequest.class).accessToken()));
        // A refresh replaces the grant with new access and refresh tokens for the same client, user
        // and resource; the old tokens stop working.
        server.route("POST", "/dc/oauth/token/refresh", true, request -> {
            DCOAuthTokenRefreshRequest refresh = request.json(DCOAuthTokenRefreshRequest.class);
            OAuthTokenGrant grant = oauthGrants.values().stream()
                .filter(g -> g.getRefreshToken().equals(refresh.refreshToken()))
                .filter(g -> matches(refresh.clientId(), g.getClientId()) && matches(refresh.resource(), g.getResource()))
                .findFirst().orElseThrow(() -> new ServerError(400, "Invalid refresh token"));
            oauthGrants.remove(grant.getAccessToken());
            OAuthTokenGrant refreshed = new OAuthTokenGrant(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                grant.getClientId(), grant.getUserId(), grant.getResource());
            oauthGrants.put(refreshed.getAccessToken(), refreshed);
            return refreshed;
        });
        server.route("POST", "/dc/oauth/db/state", true, request -> {
            String state = UUID.randomUUID().toString();
            externalTokens.put(state, null);
            return state;
        });
        server.route("POST", "/dc/oauth/db/token", true, request -> {
            DCSaveAccessTokenRequest save = request.json(DCSaveAccessTokenRequest.class);
            if (!externalTokens.containsKey(save.state())) {
                throw new ServerError(404, "Unknown OAuth state " + save.state());
            }
            externalTokens.put(save.state(), new ExternalToken(save.token(), save.errorMessage()));
            return null;
        });
        server.route("GET", "/dc/oauth/db/token", true, request -> {
            String state = request.query("state");
            if (!externalTokens.containsKey(state)) {
                throw new ServerError(404, "Unknown OAuth state " + state);
            }
            ExternalToken token = externalTokens.get(state);
            if (token != null && token.errorMessage() != null) {
                throw new ServerError(400, token.errorMessage());
            }
            return token == null ? null : token.token();
        });
    }

    /** A user's or a team's own permissions, kept where sign-in reads them. */
    private Set<String> subjectPermissions(String subjectId) throws ServerError {
        if (userRoutes.teams.containsKey(subjectId)) {
            return server.teamPermissions.computeIfAbsent(subjectId, id -> new LinkedHashSet<>());
        }
        return userRoutes.user(subjectId).permissions;
    }

    /** The subject itself and, for a user, its teams. */
    private Set<String> subjectsOf(String subjectId) {
        Set<String> subjects = new LinkedHashSet<>(List.of(subjectId));
        User user = server.users.get(subjectId);
        if (user != null) {
            subjects.addAll(user.teams.keySet());
        }
        return subjects;
    }

    private static Set<String> permissionsOf(Map<String, Set<String>> grants, Set<String> subjects) {
        Set<String> permissions = new LinkedHashSet<>();
        subjects.forEach(subject -> permissions.addAll(grants.getOrDefault(subject, Set.of())));
        return permissions;
    }

    private Map<String, Set<String>> grants(ObjectRef object) {
        return objectPermissions.computeIfAbsent(object, key -> new LinkedHashMap<>());
    }

    private void changeGrants(Request request, boolean add) {
        List<String> permissions = request.query().getOrDefault("permissions", List.of());
        for (String objectId : request.query().getOrDefault("objectIds", List.of())) {
            Map<String, Set<String>> grants = grants(new ObjectRef(request.query("objectType"), objectId));
            for (String subjectId : request.query().getOrDefault("subjectIds", List.of())) {
                Set<String> granted = grants.computeIfAbsent(subjectId, key -> new LinkedHashSet<>());
                if (add) {
                    granted.addAll(permissions);
                } else {
                    granted.removeAll(permissions);
                }
            }
        }
    }

    private Map<String, SMAPIToken> userTokens(Request request) {
        return apiTokens.computeIfAbsent(request.session().user.userId, id -> new LinkedHashMap<>());
    }

    private StandInServer.Session session(String sessionId) throws ServerError {
        StandInServer.Session session = server.sessions.get(sessionId);
        if (session == null) {
            throw new ServerError(404, "No session " + sessionId);
        }
        return session;
    }

    /** A filter value that is absent matches anything. */
    private static boolean matches(String filter, String value) {
        return filter == null || filter.equals(value);
    }
}
