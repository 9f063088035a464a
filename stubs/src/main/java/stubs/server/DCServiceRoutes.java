// Stand-in for the domain controller's service endpoints: licences (as a licence server that holds
// no licence and refuses every import), configuration, deployment info, singleton tasks and
// secrets, answered from the state kept here.
package stubs.server;

import com.google.gson.reflect.TypeToken;
import com.renritor.remote.model.dc.DCApplicationConfiguration;
import com.renritor.remote.model.dc.DCUserConfiguration;
import com.renritor.remote.model.dc.MSServiceType;
import com.renritor.remote.model.dc.secret.DCSecretObject;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.jkiss.dbeaver.model.secret.DBSSecretValue;

import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.ServerError;

/**
 * Routes are registered once, in the constructor, on the shared server, and every handler reads
 * and writes the maps held in this object, so configuration, singleton-task and secret state lasts
 * only as long as the instance. Private secrets are kept per signed-in user id. Shared secrets are
 * keyed by subject, project, object type and object id, and the discover route keeps only those
 * whose subject is the caller or one of the caller's teams. The package-visible feature and
 * service sets decide what the user and application configurations report: endpoints of services
 * missing from the set are dropped.
 */
public class DCServiceRoutes {

    public static final String FEATURE_DESKTOP = "enableDesktopApp";
    public static final String FEATURE_SECRET_MANAGER = "secretManager";

    private static final Type OBJECT_MAP = new TypeToken<Map<String, Object>>() {
    }.getType();

    /** A shared secret's owner and the object it belongs to. */
    private record SharedSecretKey(String subjectId, String projectId, String objectType, String objectId) {
    }

    private final StandInServer server;
    private final String workspaceId = UUID.randomUUID().toString();
    private final Map<MSServiceType, Map<String, Object>> serviceConfigurations = new LinkedHashMap<>();
    private final Map<String, Object> commonConfiguration = new LinkedHashMap<>();
    final Set<String> enabledFeatures = new LinkedHashSet<>(List.of(FEATURE_DESKTOP, FEATURE_SECRET_MANAGER));
    /** The configurations name only these services. */
    final Set<MSServiceType> enabledServices = EnumSet.allOf(MSServiceType.class);
    private final Map<String, Instant> singletonTasks = new LinkedHashMap<>();
    /** User, then secret id, then the value. */
    private final Map<String, Map<String, String>> privateSecrets = new LinkedHashMap<>();
    private final Map<SharedSecretKey, DBSSecretValue> sharedSecrets = new LinkedHashMap<>();

    DCServiceRoutes(StandInServer server) {
        this.server = server;
        addLicenseRoutes();
        addConfigurationRoutes();
        addSingletonTaskRoutes();
        addSecretRoutes();
    }

    /** The stand-in holds no licence: nothing is active, and every import is refused. */
    private void addLicenseRoutes() {
        server.route("GET", "/dc/licenses/active", true, request -> null);
        server.route("GET", "/dc/licenses/encoded", true, request -> null);
        server.route("GET", "/dc/licenses/product", true, request -> null);
        server.route("GET", "/dc/licenses/status", true, request -> "No active license");
        server.route("GET", "/dc/licenses/invalidate", true, request -> false);
        server.route("GET", "/dc/licenses", true, request -> List.of());
        server.route("POST", "/dc/licenses", true, request -> {
            throw new ServerError(403, "The license server accepts no license");
        });
        server.route("DELETE", "/dc/licenses", true, request -> {
            throw new ServerError(404, "No license " + request.query("licenseId"));
        });
    }

    private void addConfigurationRoutes() {
        server.route("GET", "/dc/configurations/service/([^/]+)", true, request ->
            serviceConfigurations.getOrDefault(serviceType(request), Map.of()));
        server.route("POST", "/dc/configurations/service/([^/]+)", true, request -> {
            serviceConfigurations.put(serviceType(request), request.json(OBJECT_MAP));
            return null;
        });
        server.route("POST", "/dc/configurations/common", true, request -> {
            commonConfiguration.putAll(request.json(OBJECT_MAP));
            return null;
        });
        // The user configuration names this server's own service endpoints.
        server.route("GET", "/dc/configurations/user", true, request -> {
            StandInServer.User user = request.session().user;
            Map<MSServiceType, String> endpoints = new LinkedHashMap<>();
            endpoints.put(MSServiceType.CLOUDBEAVER, server.getUrl() + "/");
            endpoints.put(MSServiceType.DOMAIN_CONTROLLER, server.getUrl() + "/dc/");
            endpoints.put(MSServiceType.RESOURCE_MANAGER, server.getUrl() + "/rm/");
            endpoints.put(MSServiceType.QUERY_MANAGER, server.getUrl() + "/qm/");
            endpoints.put(MSServiceType.TASK_MANAGER, server.getUrl() + "/tm/");
            endpoints.put(MSServiceType.EVENT_MANAGER, server.getEventsUrl());
            endpoints.keySet().retainAll(enabledServices);
            return new DCUserConfiguration(new LinkedHashMap<>(user.metaParameters), user.parameters, List.of(),
                endpoints, enabledFeatures, commonConfiguration);
        });
        server.route("GET", "/dc/configurations/application", true, request -> {
            DCApplicationConfiguration configuration = new DCApplicationConfiguration();
            configuration.setEnabledServices(enabledServices.stream()
                .filter(type -> type != MSServiceType.CLOUDBEAVER).map(MSServiceType::getShortName).toArray(String[]::new));
            configuration.setApplicationWorkspaceId(workspaceId);
            configuration.setProductConfiguration(commonConfiguration);
            return configuration;
        });
        // A self-hosted deployment: not licensed through a marketplace, and with no metered dimensions.
        server.route("GET", "/dc/deployment/info", true, request -> {
            Map<String, Object> deployment = new LinkedHashMap<>();
            deployment.put("isAutoLicensed", false);
            deployment.put("requiresUserIdentity", false);
            deployment.put("descriptorId", "self-hosted");
            deployment.put("deploymentType", "self-hosted");
            deployment.put("deploymentIdentifier", workspaceId);
            deployment.put("hostIdentifier", server.getUrl());
            deployment.put("productDisplayName", "Stand-in domain controller");
            return deployment;
        });
        server.route("GET", "/dc/deployment/dimensions", true, request -> List.of());
    }

    private void addSingletonTaskRoutes() {
        // A task of one type runs once at a time: a new one is refused until the live one ends or
        // its time-out (in seconds) passes.
        server.route("POST", "/dc/tasks", false, request -> {
            String type = request.query("type");
            Instant expiresAt = singletonTasks.get(type);
            if (expiresAt != null && Instant.now().isBefore(expiresAt)) {
                return false;
            }
            singletonTasks.put(type, Instant.now().plusSeconds(Long.parseLong(request.query("timeout"))));
            return true;
        });
        server.route("DELETE", "/dc/tasks", false, request -> singletonTasks.remove(request.query("type")) != null);
    }

    private void addSecretRoutes() {
        server.route("GET", "/dc/secrets/value", true, request ->
            privateSecrets(request).get(request.query("secretId")));
        server.route("PUT", "/dc/secrets/value", true, request -> {
            String value = new String(request.body(), StandardCharsets.UTF_8);
            if (value.isEmpty()) {
                privateSecrets(request).remove(request.query("secretId"));
            } else {
                privateSecrets(request).put(request.query("secretId"), value);
            }
            return null;
        });
        server.route("POST", "/dc/secrets/value", true, request -> {
            DBSSecretValue secret = request.json(DBSSecretValue.class);
            privateSecrets(request).put(secret.getId(), secret.getValue());
            return null;
        });
        // The current user sees the shared secrets of an object that belong to it or to its teams.
        server.route("POST", "/dc/secrets/shared/discover", true, request -> {
            DCSecretObject object = request.json(DCSecretObject.class);
            Set<String> subjects = new LinkedHashSet<>(request.session().user.teams.keySet());
            subjects.add(request.session().user.userId);
            List<DBSSecretValue> secrets = new ArrayList<>();
            sharedSecrets.forEach((key, secret) -> {
                if (subjects.contains(key.subjectId()) && isOf(key, object)) {
                    secrets.add(secret);
                }
            });
            return secrets;
        });
        server.route("POST", "/dc/secrets/shared/all", true, request -> {
            DCSecretObject object = request.json(DCSecretObject.class);
            return sharedSecrets.entrySet().stream().filter(entry -> isOf(entry.getKey(), object)).map(Map.Entry::getValue).toList();
        });
        server.route("POST", "/dc/secrets/shared/all/delete", true, request -> {
            DCSecretObject object = request.json(DCSecretObject.class);
            sharedSecrets.keySet().removeIf(key -> isOf(key, object));
            return null;
        });
        server.route("DELETE", "/dc/secrets/shared/projects", true, request -> {
            sharedSecrets.keySet().removeIf(key -> Objects.equals(key.projectId(), request.query("projectId")));
            return null;
        });
        server.route("DELETE", "/dc/secrets/shared/subjects", true, request -> {
            sharedSecrets.keySet().removeIf(key -> key.subjectId().equals(request.query("subjectId")));
            return null;
        });
        // A subject's secret for one object; an empty body removes it.
        server.route("POST", "/dc/secrets/shared/([^/]+)", true, request -> {
            SharedSecretKey key = new SharedSecretKey(request.path().group(1), request.query("projectId"),
                request.query("secretObjectType"), request.query("secretObjectId"));
            DBSSecretValue secret = request.body().length == 0 ? null : request.json(DBSSecretValue.class);
            if (secret == null) {
                sharedSecrets.remove(key);
            } else {
                sharedSecrets.put(key, secret);
            }
            return null;
        });
    }

    private static MSServiceType serviceType(Request request) throws ServerError {
        try {
            return MSServiceType.valueOf(request.path().group(1));
        } catch (IllegalArgumentException e) {
            throw new ServerError(404, "No service " + request.path().group(1));
        }
    }

    private Map<String, String> privateSecrets(Request request) {
        return privateSecrets.computeIfAbsent(request.session().user.userId, id -> new LinkedHashMap<>());
    }

    private static boolean isOf(SharedSecretKey key, DCSecretObject object) {
        // A secret may belong to no project
        return Objects.equals(key.projectId(), object.getProjectId()) && key.objectType().equals(object.getSecretObjectType())
            && key.objectId().equals(object.getSecretObjectId());
    }
}
