// Stand-in for the remote servers (domain controller, resource manager, query manager, task
// manager, event stream), which cannot be had here. One JDK HttpServer on 127.0.0.1 keeps its
// state in memory and computes every answer from it. It serves sign-in under /dc/ itself; the
// classes beside it add the other routes: DCUserRoutes, DCAccessRoutes and DCServiceRoutes the
// rest of /dc/, RMRoutes /rm/, QMRoutes /qm/, TMRoutes /tm/, and EventRoutes /events on a Jetty
// server of its own.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.remote.model.dc.MSServiceType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.DBPConnectionInformation;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMAuthStatus;
import org.jkiss.dbeaver.model.security.SMAuthProviderDescriptor;
import org.jkiss.dbeaver.model.security.SMTokens;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;
import org.jkiss.dbeaver.utils.GsonDateAdapter;
import org.jkiss.utils.GsonUtils;

public class StandInServer {

    public static final String LOCAL_PROVIDER = "local";
    public static final String AUTH_TOKEN_HEADER = "SM-Auth-Token";
    public static final int TOKEN_EXPIRED_STATUS = 440;
    public static final String ADMIN_PERMISSION = "admin";

    /** A request as a route sees it. */
    public record Request(HttpExchange exchange, Matcher path, Map<String, List<String>> query, byte[] body, Session session) {
        public String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        public JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        public <T> T json(Class<T> type) {
            return json((Type) type);
        }

        public <T> T json(Type type) {
            return GSON.fromJson(new String(body, StandardCharsets.UTF_8), type);
        }
    }

    /** A route's answer to a request. */
    public interface Handler {
        Object handle(Request request) throws ServerError;
    }

    /** An error answer: its status and message. */
    public static class ServerError extends Exception {
        private final int status;

        public ServerError(int status, String message) {
            super(message);
            this.status = status;
        }

        int getStatus() {
            return status;
        }
    }

    /** A user as the server keeps it: credentials per auth provider, teams with the role in each. */
    public static final class User {
        final String userId;
        Map<String, String> metaParameters;
        boolean enabled;
        String authRole;
        final Set<String> permissions = new LinkedHashSet<>();
        final Map<String, Map<String, Object>> credentials = new LinkedHashMap<>();
        final Map<String, String> teams = new LinkedHashMap<>();
        final Map<String, Object> parameters = new LinkedHashMap<>();
        final Map<String, Object> uiSettings = new LinkedHashMap<>();

        User(String userId, Map<String, String> metaParameters, boolean enabled, String authRole) {
            this.userId = userId;
            this.metaParameters = metaParameters == null ? new LinkedHashMap<>() : metaParameters;
            this.enabled = enabled;
            this.authRole = authRole;
        }
    }

    public static final class Session {
        final String sessionId = UUID.randomUUID().toString();
        private final String appSessionId;
        final User user;
        final Map<String, Object> parameters = new ConcurrentHashMap<>();
        private String accessToken;
        private String refreshToken;
        private Instant expiresAt;

        private Session(String appSessionId, User user) {
            this.appSessionId = appSessionId;
            this.user = user;
        }
    }

    private record Route(String method, Pattern path, boolean signedIn, Handler handler) {
    }

    static final Gson GSON = GsonUtils.gsonBuilder().registerTypeHierarchyAdapter(Date.class, GsonDateAdapter.INSTANCE).create();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Set<String>> teamPermissions = new ConcurrentHashMap<>();
    final EventRoutes events;
    private final DCServiceRoutes services;
    private volatile String serverVersion = "26.3.0";
    private volatile Duration tokenLifetime = Duration.ofMinutes(30);

    public StandInServer(int port, String adminUser, String adminPassword) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        User admin = new User(adminUser, null, true, "admin");
        admin.permissions.addAll(Set.of(ADMIN_PERMISSION, "public"));
        admin.credentials.put(LOCAL_PROVIDER, new LinkedHashMap<>(Map.of("password", adminPassword)));
        users.put(adminUser, admin);
        addAuthRoutes();
        new DCAccessRoutes(this, new DCUserRoutes(this));
        services = new DCServiceRoutes(this);
        events = new EventRoutes(this);
        RMRoutes resources = new RMRoutes(this);
        new QMRoutes(this);
        new TMRoutes(this, resources);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(
            args.length > 0 ? Integer.parseInt(args[0]) : 0,
            args.length > 1 ? args[1] : "admin",
            args.length > 2 ? args[2] : "admin");
        server.start();
        System.out.println("Stand-in server listening on " + server.getUrl() + ", events on " + server.getEventsUrl());
    }

    public void start() throws IOException {
        server.start();
        events.start();
    }

    public void stop() {
        events.stop();
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The event stream's address, served apart because the JDK HTTP server can't upgrade to WebSocket. */
    public String getEventsUrl() {
        return events.getUrl();
    }

    /** The version "auth/api" reports; older servers answer the older forms of some endpoints. */
    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /** How long an access token issued from now on stays valid. */
    public void setTokenLifetime(Duration tokenLifetime) {
        this.tokenLifetime = tokenLifetime;
    }

    /** Turns a feature of the user configuration on or off. */
    public void setFeatureEnabled(String feature, boolean enabled) {
        if (enabled) {
            services.enabledFeatures.add(feature);
        } else {
            services.enabledFeatures.remove(feature);
        }
    }

    /** Turns a service on or off; the configurations name only the services that are on. */
    public void setServiceEnabled(MSServiceType service, boolean enabled) {
        if (enabled) {
            services.enabledServices.add(service);
        } else {
            services.enabledServices.remove(service);
        }
    }

    public boolean isServerOlderThan(String version) {
        return Arrays.compare(versionNumbers(serverVersion), versionNumbers(version)) < 0;
    }

    private static int[] versionNumbers(String version) {
        return Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    /** A name mask as a case-insensitive pattern: '%' and '*' stand for any text; no mask matches anything. */
    static Pattern maskPattern(String mask) {
        return Pattern.compile(mask == null ? ".*" : Arrays.stream(mask.split("[%*]", -1)).map(Pattern::quote)
            .collect(Collectors.joining(".*")), Pattern.CASE_INSENSITIVE);
    }

    public void route(String method, String path, boolean signedIn, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), signedIn, handler));
    }

    private void addAuthRoutes() {
        route("POST", "/dc/auth", false, request -> {
            JsonObject auth = request.json();
            String provider = auth.get("authProviderId").getAsString();
            if (!LOCAL_PROVIDER.equals(provider)) {
                throw new ServerError(400, "Unsupported auth provider: " + provider);
            }
            JsonObject credentials = auth.getAsJsonObject("userCredentials");
            User user = credentials.has("user") ? users.get(credentials.get("user").getAsString()) : null;
            Map<String, Object> local = user == null ? null : user.credentials.get(LOCAL_PROVIDER);
            if (local == null || !credentials.has("password")
                || !credentials.get("password").getAsString().equals(local.get("password"))) {
                throw new ServerError(401, "Invalid user name or password");
            } else if (!user.enabled) {
                throw new ServerError(403, "User " + user.userId + " is disabled");
            }
            Session session = new Session(auth.has("appSessionId") ? auth.get("appSessionId").getAsString() : null, user);
            issueTokens(session);
            sessions.put(session.sessionId, session);
            return authInfo(session);
        });
        // Servers older than 23.3.0 take the auth id in the path, newer ones as a query parameter.
        route("GET", "/dc/auth/status/([^/]+)", false, request ->
            authStatus(isServerOlderThan("23.3.0") ? request.path().group(1) : null));
        route("GET", "/dc/auth/status", false, request ->
            authStatus(isServerOlderThan("23.3.0") ? null : request.query("authId")));
        route("GET", "/dc/auth/info", true, request -> permissions(request.session()));
        route("GET", "/dc/auth/providers", false, request ->
            List.of(new SMAuthProviderDescriptor(LOCAL_PROVIDER, "Local users (" + users.size() + ")")));
        route("POST", "/dc/auth/refresh", false, request -> {
            String refreshToken = request.query("refreshToken");
            Session session = sessions.values().stream()
                .filter(s -> s.refreshToken.equals(refreshToken)).findFirst()
                .orElseThrow(() -> new ServerError(401, "Invalid refresh token"));
            issueTokens(session);
            return new SMTokens(session.accessToken, session.refreshToken);
        });
        route("POST", "/dc/auth/restore/([^/]+)", false, request -> {
            String id = request.path().group(1);
            return authInfo(sessions.values().stream()
                .filter(s -> id.equals(s.sessionId) || id.equals(s.appSessionId)).findFirst()
                .orElseThrow(() -> new ServerError(404, "No session to restore: " + id)));
        });
        route("POST", "/dc/auth/logout", true, request -> {
            sessions.remove(request.session().sessionId);
            return null;
        });
        route("GET", "/dc/auth/ping", false, request -> "pong " + Instant.now());
        route("GET", "/dc/auth/api", false, request -> new SMServerAPI(serverVersion));
        route("GET", "/dc/auth/dbinfo", true, request ->
            new DBPConnectionInformation("In-memory stand-in (" + users.size() + " users)", getUrl()));
    }

    private void issueTokens(Session session) {
        session.accessToken = UUID.randomUUID().toString();
        session.refreshToken = UUID.randomUUID().toString();
        session.expiresAt = Instant.now().plus(tokenLifetime);
    }

    /** A user's own permissions and those of its teams. */
    Set<String> effectivePermissions(User user) {
        Set<String> permissions = new LinkedHashSet<>(user.permissions);
        user.teams.keySet().forEach(teamId -> permissions.addAll(teamPermissions.getOrDefault(teamId, Set.of())));
        return permissions;
    }

    private SMAuthPermissions permissions(Session session) {
        return new SMAuthPermissions(session.user.userId, session.sessionId, effectivePermissions(session.user));
    }

    private SMAuthInfo authInfo(Session session) {
        return new SMAuthInfo(SMAuthStatus.SUCCESS, null, session.sessionId, session.accessToken,
            session.refreshToken, permissions(session));
    }

    private SMAuthInfo authStatus(String authId) throws ServerError {
        Session session = authId == null ? null : sessions.get(authId);
        if (session == null) {
            throw new ServerError(404, "Unknown auth id: " + authId);
        }
        return authInfo(session);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher matcher = route.path().matcher(path);
                if (route.method().equals(exchange.getRequestMethod()) && matcher.matches()) {
                    Session session = route.signedIn() ? signedInSession(exchange) : null;
                    if (path.matches("/\\w+/admin/.*") && !session.user.permissions.contains(ADMIN_PERMISSION)) {
                        throw new ServerError(403, "Administrator permission required");
                    }
                    Object result = route.handler().handle(new Request(exchange, matcher,
                        parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody().readAllBytes(), session));
                    if (result instanceof byte[] bytes) {
                        respond(exchange, 200, "application/octet-stream", bytes);
                    } else {
                        respond(exchange, 200, result == null ? "" : GSON.toJson(result));
                    }
                    return;
                }
            }
            throw new ServerError(404, "No endpoint " + exchange.getRequestMethod() + " " + path);
        } catch (ServerError e) {
            respond(exchange, e.status, GSON.toJson(Map.of("message", e.getMessage())));
        } catch (RuntimeException e) {
            respond(exchange, 500, GSON.toJson(Map.of("message", String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    private Session signedInSession(HttpExchange exchange) throws ServerError {
        return sessionForToken(exchange.getRequestHeaders().getFirst(AUTH_TOKEN_HEADER));
    }

    /** The session an access token belongs to; refused when there is none or the token expired. */
    Session sessionForToken(String token) throws ServerError {
        Session session = token == null ? null : sessions.values().stream()
            .filter(s -> token.equals(s.accessToken)).findFirst().orElse(null);
        if (session == null) {
            throw new ServerError(401, "Not signed in");
        } else if (Instant.now().isAfter(session.expiresAt)) {
            throw new ServerError(TOKEN_EXPIRED_STATUS, "Access token expired");
        }
        return session;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), key -> new ArrayList<>())
                    .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        respond(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        exchange.getResponseBody().write(content);
    }
}
