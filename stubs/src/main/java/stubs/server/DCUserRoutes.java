// Stand-in for the domain controller's user, current-user and team endpoints: the routes under
// /dc/admin/users, /dc/users, /dc/admin/teams and /dc/admin/subjects/metaParameters, answered from
// the stand-in server's users and the teams kept here.
package stubs.server;

import com.google.gson.reflect.TypeToken;
import com.renritor.model.sm.SMUserStatistics;
import com.renritor.remote.model.dc.team.DCTeamCreateRequest;
import com.renritor.remote.model.dc.team.DCTeamUpdateRequest;
import com.renritor.remote.model.dc.user.DCEnableUserUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserAuthRoleUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserCreateRequest;
import com.renritor.remote.model.dc.user.DCUserTeamsUpdateRequest;
import com.renritor.remote.model.dc.user.DCUserUpdateCredentialsRequest;
import com.renritor.remote.model.dc.user.DCUserUpdateParameterRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.model.security.SMPropertyDescriptor;
import org.jkiss.dbeaver.model.security.SMSubjectType;
import org.jkiss.dbeaver.model.security.SMTeamMemberInfo;
import org.jkiss.dbeaver.model.security.user.SMTeam;
import org.jkiss.dbeaver.model.security.user.SMUser;
import org.jkiss.dbeaver.model.security.user.SMUserFilter;
import org.jkiss.dbeaver.model.security.user.SMUserImportList;
import org.jkiss.dbeaver.model.security.user.SMUserProvisioning;
import org.jkiss.dbeaver.model.security.user.SMUserTeam;

import stubs.server.StandInServer.ServerError;
import stubs.server.StandInServer.User;

/**
 * Users live in the server's shared map and teams in this object's map; a user's memberships are
 * the keys of its teams map, whose values are team roles (null until a role is set). Routes that
 * name a user or team look it up through user and team, which answer 404 when it is missing, and
 * creating a user or team that already exists answers 409. Clearing tokens empties the server's
 * sessions. Which of the two team-member listing routes answers depends on the version the server
 * reports, and the other one answers 404.
 */
public class DCUserRoutes {

    private static final Type STRING_MAP = new TypeToken<Map<String, String>>() {
    }.getType();
    private static final Type OBJECT_MAP = new TypeToken<Map<String, Object>>() {
    }.getType();

    private final StandInServer server;
    final Map<String, SMTeam> teams = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> teamMetas = new LinkedHashMap<>();

    DCUserRoutes(StandInServer server) {
        this.server = server;
        addUserRoutes();
        addCurrentUserRoutes();
        addTeamRoutes();
    }

    private void addUserRoutes() {
        server.route("POST", "/dc/admin/users/count", true, request ->
            findUsers(request.json(SMUserFilter.class)).size());
        server.route("GET", "/dc/admin/users/statistics", true, request -> new SMUserStatistics(
            server.users.size(), (int) server.users.values().stream().filter(user -> user.enabled).count()));
        server.route("GET", "/dc/admin/users", true, request ->
            findUsers(new SMUserFilter(request.query("userNameMask"), null)));
        server.route("POST", "/dc/admin/users/filter", true, request -> findUsers(request.json(SMUserFilter.class)));
        server.route("POST", "/dc/admin/users", true, request -> {
            DCUserCreateRequest create = request.json(DCUserCreateRequest.class);
            createUser(create.getUserId(), create.getMetaParameters(), create.isEnabled(), create.getAuthRole());
            return null;
        });
        server.route("POST", "/dc/admin/users/import", true, request -> {
            SMUserImportList list = request.json(SMUserImportList.class);
            List<SMUserProvisioning> imported = new ArrayList<>();
            for (SMUserProvisioning provisioning : list.getUsers()) {
                if (!server.users.containsKey(provisioning.getUserId())) {
                    createUser(provisioning.getUserId(), provisioning.getMetaParameters(), true, list.getAuthRole());
                    imported.add(provisioning);
                }
            }
            return imported;
        });
        // Invalidating every token ends every session, so each user has to sign in again.
        server.route("DELETE", "/dc/admin/users/tokens", true, request -> {
            server.sessions.clear();
            return null;
        });
        server.route("GET", "/dc/admin/users/([^/]+)", true, request -> {
            User user = server.users.get(request.path().group(1));
            return user == null ? null : toSMUser(user);
        });
        server.route("DELETE", "/dc/admin/users/([^/]+)", true, request -> {
            server.users.remove(user(request.path().group(1)).userId);
            return null;
        });
        server.route("PUT", "/dc/admin/users/([^/]+)/enable", true, request -> {
            user(request.path().group(1)).enabled = request.json(DCEnableUserUpdateRequest.class).isEnabled();
            return null;
        });
        server.route("PUT", "/dc/admin/users/([^/]+)/authRole", true, request -> {
            user(request.path().group(1)).authRole = request.json(DCUserAuthRoleUpdateRequest.class).getAuthRole();
            return null;
        });
        server.route("PUT", "/dc/admin/users/([^/]+)/meta", true, request -> {
            String subjectId = request.path().group(1);
            Map<String, String> metas = request.json(STRING_MAP);
            if (teams.containsKey(subjectId)) {
                teamMetas.put(subjectId, metas);
            } else {
                user(subjectId).metaParameters = metas;
            }
            return null;
        });
        server.route("GET", "/dc/admin/users/([^/]+)/teams", true, request -> userTeams(user(request.path().group(1))));
        server.route("PUT", "/dc/admin/users/([^/]+)/teams", true, request -> {
            User user = user(request.path().group(1));
            List<String> teamIds = request.json(DCUserTeamsUpdateRequest.class).getTeamIds();
            for (String teamId : teamIds) {
                team(teamId);
            }
            user.teams.keySet().retainAll(teamIds);
            teamIds.forEach(teamId -> user.teams.putIfAbsent(teamId, null));
            return null;
        });
        server.route("POST", "/dc/admin/users/([^/]+)/teams", true, request -> {
            User user = user(request.path().group(1));
            for (String teamId : request.json(String[].class)) {
                user.teams.putIfAbsent(team(teamId).getTeamId(), null);
            }
            return null;
        });
        server.route("POST", "/dc/admin/users/([^/]+)/teams/delete", true, request -> {
            user(request.path().group(1)).teams.keySet().removeAll(Arrays.asList(request.json(String[].class)));
            return null;
        });
        server.route("GET", "/dc/admin/users/([^/]+)/credentials", true, request ->
            credentials(user(request.path().group(1)), request.query("authProviderId")));
        server.route("PUT", "/dc/admin/users/([^/]+)/credentials", true, request -> {
            setCredentials(user(request.path().group(1)), request.json(DCUserUpdateCredentialsRequest.class));
            return null;
        });
        server.route("DELETE", "/dc/admin/users/([^/]+)/credentials", true, request -> {
            user(request.path().group(1)).credentials.remove(request.query("authProviderId"));
            return null;
        });
        server.route("GET", "/dc/admin/users/([^/]+)/providers", true, request ->
            user(request.path().group(1)).credentials.keySet());
        server.route("GET", "/dc/admin/subjects/metaParameters", true, request -> {
            boolean teamType = SMSubjectType.team.name().equals(request.query("subjectType"));
            return (teamType ? teamMetas.values().stream() : server.users.values().stream().map(user -> user.metaParameters))
                .flatMap(metas -> metas.keySet().stream()).distinct().sorted()
                .map(name -> new SMPropertyDescriptor(name, name)).toList();
        });
    }

    private void addCurrentUserRoutes() {
        server.route("GET", "/dc/users", true, request -> toSMUser(request.session().user));
        server.route("GET", "/dc/users/teams", true, request -> userTeams(request.session().user));
        server.route("GET", "/dc/users/parameters", true, request -> request.session().user.parameters);
        server.route("PUT", "/dc/users/parameters", true, request -> {
            DCUserUpdateParameterRequest parameter = request.json(DCUserUpdateParameterRequest.class);
            request.session().user.parameters.put(parameter.getName(), parameter.getValue());
            return null;
        });
        server.route("POST", "/dc/users/parameters", true, request -> {
            request.session().user.parameters.putAll(request.json(OBJECT_MAP));
            return null;
        });
        server.route("GET", "/dc/users/ui-settings", true, request -> request.session().user.uiSettings);
        server.route("PUT", "/dc/users/ui-settings", true, request -> {
            request.session().user.uiSettings.putAll(request.json(OBJECT_MAP));
            return request.session().user.uiSettings;
        });
        server.route("GET", "/dc/users/credentials", true, request ->
            credentials(request.session().user, request.query("authProviderId")));
        server.route("PUT", "/dc/users/credentials", true, request -> {
            setCredentials(request.session().user, request.json(DCUserUpdateCredentialsRequest.class));
            return null;
        });
        server.route("GET", "/dc/users/providers", true, request -> request.session().user.credentials.keySet());
    }

    private void addTeamRoutes() {
        server.route("GET", "/dc/admin/teams", true, request -> teams.values());
        server.route("POST", "/dc/admin/teams", true, request -> {
            DCTeamCreateRequest create = request.json(DCTeamCreateRequest.class);
            if (teams.containsKey(create.getTeamId())) {
                throw new ServerError(409, "Team " + create.getTeamId() + " already exists");
            }
            SMTeam team = new SMTeam(create.getTeamId(), create.getName(), create.getDescription());
            teams.put(team.getTeamId(), team);
            return team;
        });
        server.route("GET", "/dc/admin/teams/([^/]+)", true, request -> teams.get(request.path().group(1)));
        server.route("PUT", "/dc/admin/teams/([^/]+)", true, request -> {
            SMTeam team = team(request.path().group(1));
            DCTeamUpdateRequest update = request.json(DCTeamUpdateRequest.class);
            teams.put(team.getTeamId(), new SMTeam(team.getTeamId(),
                Objects.requireNonNullElse(update.getName(), team.getName()),
                Objects.requireNonNullElse(update.getDescription(), team.getDescription())));
            return null;
        });
        server.route("DELETE", "/dc/admin/teams/([^/]+)", true, request -> {
            String teamId = team(request.path().group(1)).getTeamId();
            List<User> members = members(teamId);
            if (!members.isEmpty() && !Boolean.parseBoolean(request.query("force"))) {
                throw new ServerError(409, "Team " + teamId + " has " + members.size() + " members");
            }
            members.forEach(user -> user.teams.remove(teamId));
            teams.remove(teamId);
            teamMetas.remove(teamId);
            return null;
        });
        server.route("PUT", "/dc/admin/teams/([^/]+)/role", true, request -> {
            User user = user(request.query("userId"));
            String teamId = team(request.path().group(1)).getTeamId();
            if (!user.teams.containsKey(teamId)) {
                throw new ServerError(400, "User " + user.userId + " is not in team " + teamId);
            }
            user.teams.put(teamId, request.query("teamRole"));
            return null;
        });
        server.route("GET", "/dc/admin/teams/([^/]+)/members", true, request ->
            members(team(request.path().group(1)).getTeamId()).stream()
                .map(user -> new SMTeamMemberInfo(user.userId, user.teams.get(request.path().group(1)))).toList());
        // Servers older than 24.0.4 list team members under the admin path, newer ones under users.
        server.route("GET", "/dc/admin/teams/([^/]+)/subjects", true, request -> memberIds(request, true));
        server.route("GET", "/dc/users/teams/([^/]+)/members", true, request -> memberIds(request, false));
    }

    private List<String> memberIds(StandInServer.Request request, boolean legacyEndpoint) throws ServerError {
        if (server.isServerOlderThan("24.0.4") != legacyEndpoint) {
            throw new ServerError(404, "No endpoint " + request.exchange().getRequestURI().getPath());
        }
        return members(team(request.path().group(1)).getTeamId()).stream().map(user -> user.userId).toList();
    }

    private void createUser(String userId, Map<String, String> metas, boolean enabled, String authRole) throws ServerError {
        if (server.users.containsKey(userId)) {
            throw new ServerError(409, "User " + userId + " already exists");
        }
        server.users.put(userId, new User(userId, metas, enabled, authRole));
    }

    /** Users whose id matches the filter's mask ('%' and '*' match any text) and enabled state. */
    private List<SMUser> findUsers(SMUserFilter filter) {
        Pattern pattern = StandInServer.maskPattern(filter.getUserIdMask());
        return server.users.values().stream()
            .filter(user -> pattern.matcher(user.userId).find())
            .filter(user -> filter.getEnabledState() == null || filter.getEnabledState() == user.enabled)
            .map(DCUserRoutes::toSMUser).toList();
    }

    private static SMUser toSMUser(User user) {
        return new SMUser(user.userId, user.metaParameters, user.enabled, user.authRole);
    }

    private List<SMUserTeam> userTeams(User user) {
        return user.teams.entrySet().stream().map(entry -> {
            SMTeam team = teams.get(entry.getKey());
            return new SMUserTeam(team.getTeamId(), team.getName(), team.getDescription(), entry.getValue());
        }).toList();
    }

    private List<User> members(String teamId) {
        return server.users.values().stream().filter(user -> user.teams.containsKey(teamId)).toList();
    }

    /** The stored credentials of one provider; a password is never sent back. */
    private static Map<String, Object> credentials(User user, String authProviderId) {
        Map<String, Object> credentials = new LinkedHashMap<>(user.credentials.getOrDefault(authProviderId, Map.of()));
        credentials.remove("password");
        return credentials;
    }

    private static void setCredentials(User user, DCUserUpdateCredentialsRequest update) {
        user.credentials.put(update.getAuthProviderId(), new LinkedHashMap<>(update.getCredentials()));
    }

    User user(String userId) throws ServerError {
        User user = userId == null ? null : server.users.get(userId);
        if (user == null) {
            throw new ServerError(404, "No user " + userId);
        }
        return user;
    }

    SMTeam team(String teamId) throws ServerError {
        SMTeam team = teams.get(teamId);
        if (team == null) {
            throw new ServerError(404, "No team " + teamId);
        }
        return team;
    }
}
