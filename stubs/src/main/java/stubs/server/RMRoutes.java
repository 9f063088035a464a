// Stand-in for the resource manager: the routes under /rm/, with projects (properties, data-source
// configuration and folders, resources with contents and properties, configuration files,
// backups), data files, configuration files and task files kept in memory.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renritor.remote.client.rm.RemoteRMUtils;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMProjectInfo;
import org.jkiss.dbeaver.model.rm.RMResource;

import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.ServerError;

public class RMRoutes {

    private static final String PROJECT = "/rm/projects/([^/]+)";

    /** A resource: a folder, or a file with its contents; both carry properties. */
    private static final class Node {
        boolean folder;
        byte[] contents = new byte[0];
        Map<String, Object> properties = new LinkedHashMap<>();
        long lastModified = Instant.now().toEpochMilli();
    }

    private static final class Project {
        String id;
        String name;
        String description;
        Map<String, Object> properties = new LinkedHashMap<>();
        /** Data-source configuration: "folders" by path and "connections" by id. */
        JsonObject dataSources = JsonParser.parseString("{\"folders\":{},\"connections\":{}}").getAsJsonObject();
        TreeMap<String, Node> resources = new TreeMap<>();
        Map<String, String> configurations = new LinkedHashMap<>();
        Map<String, String> taskFiles = new LinkedHashMap<>();
    }

    private final StandInServer server;
    private final Map<String, Project> projects = new LinkedHashMap<>();
    private final Map<String, Project> backups = new LinkedHashMap<>();
    /** File type, then path, then the plain bytes. */
    private final Map<String, TreeMap<String, byte[]>> dataFiles = new LinkedHashMap<>();
    /** "plain" or "secure", then user and path, then the text. */
    private final Map<String, String> configFiles = new LinkedHashMap<>();

    RMRoutes(StandInServer server) {
        this.server = server;
        addProjectRoutes();
        addDataSourceRoutes();
        addResourceRoutes();
        addFileRoutes();
    }

    private void addProjectRoutes() {
        server.route("GET", "/rm/projects/ping", true, request -> "pong " + Instant.now());
        // Each user has a private project "u_<user>"; created projects are shared, "s_<name>".
        server.route("GET", "/rm/projects", true, request -> {
            String privateId = "u_" + request.session().user.userId;
            projects.computeIfAbsent(privateId, id -> newProject(id, request.session().user.userId, null));
            return projects.values().stream().filter(p -> p.id.equals(privateId) || p.id.startsWith("s_"))
                .map(p -> toRMProject(p, false)).toList();
        });
        server.route("GET", "/rm/projects/shared", true, request ->
            projects.values().stream().filter(p -> p.id.startsWith("s_")).map(p -> toRMProject(p, false)).toList());
        server.route("PUT", "/rm/projects/create", true, request -> {
            String id = "s_" + request.query("name");
            if (projects.containsKey(id)) {
                throw new ServerError(409, "Project " + id + " already exists");
            }
            Project project = newProject(id, request.query("name"), request.query("description"));
            projects.put(id, project);
            changed(id, null);
            return toRMProject(project, false);
        });
        server.route("GET", PROJECT, true, request -> {
            Project project = projects.get(request.path().group(1));
            return project == null ? null : toRMProject(project, Boolean.parseBoolean(request.query("readResources")));
        });
        server.route("POST", PROJECT, true, request -> {
            Project project = project(request);
            RMProjectInfo info = request.json(RMProjectInfo.class);
            project.name = info.getName();
            project.description = info.getDescription();
            return toRMProject(project, false);
        });
        server.route("DELETE", PROJECT, true, request -> {
            projects.remove(project(request).id);
            changed(request.path().group(1), null);
            return null;
        });
        server.route("GET", PROJECT + "/properties", true, request -> project(request).properties.get(request.query("property")));
        server.route("PUT", PROJECT + "/properties", true, request -> {
            project(request).properties.put(request.query("property"), request.json(Object.class));
            return null;
        });
        server.route("POST", "/rm/admin/projects/([^/]+)/configuration", true, request -> {
            project(request).configurations.put(request.query("configurationPath"), text(request));
            return null;
        });
        server.route("GET", "/rm/admin/projects/([^/]+)/configuration", true, request ->
            project(request).configurations.get(request.query("configurationPath")));
        // A backup is a copy of the project; restoring it puts the copy back.
        server.route("POST", "/rm/([^/]+)/backup", true, request -> {
            String backupId = UUID.randomUUID().toString();
            backups.put(backupId, copy(project(request)));
            return backupId;
        });
        server.route("POST", "/rm/([^/]+)/backup/([^/]+)", true, request -> {
            Project backup = backups.get(request.path().group(2));
            if (backup == null || !backup.id.equals(project(request).id)) {
                throw new ServerError(404, "No backup " + request.path().group(2) + " of project " + request.path().group(1));
            }
            projects.put(backup.id, copy(backup));
            return null;
        });
    }

    private void addDataSourceRoutes() {
        server.route("GET", PROJECT + "/datasources", true, request -> {
            JsonObject configuration = project(request).dataSources.deepCopy();
            List<String> ids = request.query().get("dataSourceIds");
            if (ids != null) {
                configuration.getAsJsonObject("connections").keySet().retainAll(ids);
            }
            return configuration.toString();
        });
        server.route("PUT", PROJECT + "/datasources", true, request -> {
            JsonObject connections = connections(project(request));
            for (Map.Entry<String, JsonElement> connection : selectedConnections(request).entrySet()) {
                if (connections.has(connection.getKey())) {
                    throw new ServerError(409, "Data source " + connection.getKey() + " already exists");
                }
                connections.add(connection.getKey(), connection.getValue());
            }
            return null;
        });
        server.route("POST", PROJECT + "/datasources", true, request -> {
            JsonObject connections = connections(project(request));
            boolean changed = false;
            for (Map.Entry<String, JsonElement> connection : selectedConnections(request).entrySet()) {
                changed |= !connection.getValue().equals(connections.get(connection.getKey()));
                connections.add(connection.getKey(), connection.getValue());
            }
            return changed;
        });
        server.route("DELETE", PROJECT + "/datasources", true, request -> {
            connections(project(request)).keySet().removeAll(request.query().getOrDefault("dataSourceIds", List.of()));
            return null;
        });
        server.route("POST", PROJECT + "/datasources/folders", true, request -> {
            folders(project(request)).add(request.query("folderPath"), new JsonObject());
            return null;
        });
        // Deleting a folder deletes its sub-folders; with dropContents also the data sources in them.
        server.route("DELETE", PROJECT + "/datasources/folders", true, request -> {
            Project project = project(request);
            for (String path : request.query().getOrDefault("folderPaths", List.of())) {
                folders(project).keySet().removeIf(folder -> isWithin(folder, path));
                if (Boolean.parseBoolean(request.query("dropContents"))) {
                    connections(project).entrySet().removeIf(connection -> isWithin(folderOf(connection.getValue()), path));
                }
            }
            return null;
        });
        // Moving a folder moves its sub-folders and the data sources in them.
        server.route("PUT", PROJECT + "/datasources/folders", true, request -> {
            Project project = project(request);
            String oldPath = request.query("oldPath");
            String newPath = request.query("newPath");
            JsonObject folders = folders(project);
            for (String folder : new ArrayList<>(folders.keySet())) {
                if (isWithin(folder, oldPath)) {
                    folders.add(newPath + folder.substring(oldPath.length()), folders.remove(folder));
                }
            }
            for (Map.Entry<String, JsonElement> connection : connections(project).entrySet()) {
                String folder = folderOf(connection.getValue());
                if (isWithin(folder, oldPath)) {
                    connection.getValue().getAsJsonObject().addProperty("folder", newPath + folder.substring(oldPath.length()));
                }
            }
            return null;
        });
    }

    private void addResourceRoutes() {
        server.route("GET", PROJECT + "/resources/list", true, request -> {
            Project project = project(request);
            String folder = path(request.query("folder"));
            Pattern pattern = StandInServer.maskPattern(request.query("nameMask"));
            if (!folder.isEmpty() && !project.resources.containsKey(folder)) {
                throw new ServerError(404, "No folder " + folder);
            }
            return children(project, folder, Boolean.parseBoolean(request.query("readProperties")),
                Boolean.parseBoolean(request.query("recursive"))).stream()
                .filter(resource -> pattern.matcher(resource.getName()).matches()).toList();
        });
        server.route("POST", PROJECT + "/resources", true, request -> {
            Project project = project(request);
            String path = path(request.query("resourcePath"));
            if (project.resources.containsKey(path)) {
                throw new ServerError(409, "Resource " + path + " already exists");
            }
            createNode(project, path).folder = Boolean.parseBoolean(request.query("isFolder"));
            changed(project.id, path);
            return path;
        });
        server.route("PUT", PROJECT + "/resources/path", true, request -> {
            Project project = project(request);
            node(project, request.query("oldResourcePath"));
            String oldPath = path(request.query("oldResourcePath"));
            String newPath = path(request.query("newResourcePath"));
            if (project.resources.containsKey(newPath)) {
                throw new ServerError(409, "Resource " + newPath + " already exists");
            }
            if (isWithin(newPath, oldPath)) {
                throw new ServerError(400, "Cannot move " + oldPath + " into itself");
            }
            createFolders(project, newPath);
            for (String path : new ArrayList<>(project.resources.keySet())) {
                if (isWithin(path, oldPath)) {
                    project.resources.put(newPath + path.substring(oldPath.length()), project.resources.remove(path));
                }
            }
            changed(project.id, oldPath);
            changed(project.id, newPath);
            return newPath;
        });
        server.route("DELETE", PROJECT + "/resources", true, request -> {
            Project project = project(request);
            String path = path(request.query("resourcePath"));
            node(project, path);
            boolean hasChildren = project.resources.keySet().stream().anyMatch(other -> other.startsWith(path + "/"));
            if (hasChildren && !Boolean.parseBoolean(request.query("recursive"))) {
                throw new ServerError(409, "Folder " + path + " is not empty");
            }
            project.resources.keySet().removeIf(other -> isWithin(other, path));
            changed(project.id, path);
            return null;
        });
        server.route("GET", PROJECT + "/resources/path", true, request -> {
            Project project = project(request);
            String path = path(request.query("resourcePath"));
            node(project, path);
            List<RMResource> chain = new ArrayList<>();
            for (int end = path.indexOf('/'); end >= 0; end = path.indexOf('/', end + 1)) {
                chain.add(toRMResource(project, path.substring(0, end), false, false));
            }
            chain.add(toRMResource(project, path, false, false));
            return chain;
        });
        server.route("GET", PROJECT + "/resources/meta", true, request -> {
            Project project = project(request);
            String path = path(request.query("resourcePath"));
            node(project, path);
            return toRMResource(project, path, true, false);
        });
        server.route("GET", PROJECT + "/resources", true, request -> file(project(request), request.query("resourcePath")).contents);
        // Existing contents are only replaced when the caller forces it.
        server.route("PUT", PROJECT + "/resources", true, request -> {
            Project project = project(request);
            String path = path(request.query("resourcePath"));
            Node node = project.resources.get(path);
            if (node != null && !Boolean.parseBoolean(request.query("forceOverwrite"))) {
                throw new ServerError(409, "Resource " + path + " already exists");
            }
            if (node == null) {
                node = createNode(project, path);
            } else if (node.folder) {
                throw new ServerError(400, path + " is a folder");
            }
            node.contents = request.body();
            node.lastModified = Instant.now().toEpochMilli();
            changed(project.id, path);
            return path;
        });
        server.route("PUT", PROJECT + "/resources/properties", true, request -> {
            Object value = request.json(Object.class);
            Map<String, Object> properties = node(project(request), request.query("resourcePath")).properties;
            if (value == null) {
                properties.remove(request.query("propertyName"));
            } else {
                properties.put(request.query("propertyName"), value);
            }
            return path(request.query("resourcePath"));
        });
        server.route("PUT", PROJECT + "/resources/allPoperties", true, request -> {
            node(project(request), request.query("resourcePath")).properties = request.json(Map.class);
            return path(request.query("resourcePath"));
        });
    }

    private void addFileRoutes() {
        // On servers older than 25.0.3 data files travel XOR-ed with the session id; the server keeps
        // the plain bytes either way.
        server.route("GET", "/rm/data-files/content/([^/]+)(/encrypted)?", true, request -> {
            byte[] data = dataFiles(request).get(request.query("filePath"));
            if (data == null) {
                throw new ServerError(404, "No data file " + request.query("filePath"));
            }
            return request.path().group(2) == null ? data : RemoteRMUtils.xor(data, request.session().sessionId);
        });
        server.route("PUT", "/rm/data-files/content/([^/]+)(/encrypted)?", true, request -> {
            dataFiles(request).put(request.query("filePath"), request.path().group(2) == null
                ? request.body() : RemoteRMUtils.xor(request.body(), request.session().sessionId));
            return null;
        });
        server.route("GET", "/rm/data-files/list/([^/]+)", true, request -> {
            // The top of the type is the empty path
            String folder = path(request.query("filePath"));
            String prefix = folder.isEmpty() ? "" : folder + "/";
            return dataFiles(request).keySet().stream().filter(path -> path.startsWith(prefix))
                .map(path -> path.substring(prefix.length())).map(name -> name.contains("/") ? name.substring(0, name.indexOf('/')) : name)
                .distinct().toList();
        });
        server.route("DELETE", "/rm/data-files/content/([^/]+)", true, request -> {
            String path = request.query("filePath");
            boolean recursive = Boolean.parseBoolean(request.query("recursive"));
            dataFiles(request).keySet().removeIf(file -> file.equals(path) || recursive && file.startsWith(path + "/"));
            return null;
        });
        // Configuration files are the user's own; secure ones are kept apart from the plain ones.
        for (String kind : List.of("config-files", "secure-config-files")) {
            server.route("GET", "/rm/" + kind + "/([^/]+)", true, request -> configFiles.get(configKey(kind, request)));
            server.route("PUT", "/rm/" + kind + "/([^/]+)", true, request -> {
                configFiles.put(configKey(kind, request), text(request));
                return null;
            });
        }
        server.route("GET", "/rm/tasks/([^/]+)", true, request -> project(request).taskFiles.get(request.query("filePath")));
        server.route("PUT", "/rm/tasks/([^/]+)", true, request -> {
            project(request).taskFiles.put(request.query("filePath"), text(request));
            return null;
        });
        // A task file holds the configurations of its tasks by task id.
        server.route("GET", "/rm/tasks/([^/]+)/([^/]+)", true, request -> {
            String file = project(request).taskFiles.get(request.query("filePath"));
            JsonElement task = file == null ? null : JsonParser.parseString(file).getAsJsonObject().get(request.path().group(2));
            return task == null ? null : task.toString();
        });
    }

    /** Tells the event stream's "rm" topic that a project, or a resource in it, changed. */
    private void changed(String projectId, String resourcePath) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("projectId", projectId);
        data.put("resourcePath", resourcePath);
        server.events.publish("rm", resourcePath == null ? "rm_project_changed" : "rm_resource_changed", data);
    }

    /** The configuration of a task from the project's task files; null when there is none. */
    JsonObject taskConfiguration(String projectId, String taskId) {
        Project project = projects.get(projectId);
        for (String file : project == null ? List.<String>of() : project.taskFiles.values()) {
            JsonElement task = JsonParser.parseString(file).getAsJsonObject().get(taskId);
            if (task != null) {
                return task.getAsJsonObject();
            }
        }
        return null;
    }

    /** The contents of a file resource; null when there is none. */
    byte[] resourceContents(String projectId, String resourcePath) {
        Project project = projects.get(projectId);
        Node node = project == null ? null : project.resources.get(path(resourcePath));
        return node == null || node.folder ? null : node.contents;
    }

    private static Project newProject(String id, String name, String description) {
        Project project = new Project();
        project.id = id;
        project.name = name;
        project.description = description;
        return project;
    }

    private Project project(Request request) throws ServerError {
        Project project = projects.get(request.path().group(1));
        if (project == null) {
            throw new ServerError(404, "No project " + request.path().group(1));
        }
        return project;
    }

    private static Project copy(Project project) {
        return StandInServer.GSON.fromJson(StandInServer.GSON.toJson(project), Project.class);
    }

    private static RMProject toRMProject(Project project, boolean readResources) {
        RMProject rmProject = new RMProject(project.name);
        rmProject.setId(project.id);
        rmProject.setDisplayName(project.name);
        rmProject.setDescription(project.description);
        rmProject.setFolder(true);
        // This server checks no project grants: whoever sees a project may edit its resources.
        rmProject.setProjectPermissions(new String[]{"project-resource-view", "project-resource-edit"});
        if (readResources) {
            rmProject.setChildren(children(project, "", true, true).toArray(RMResource[]::new));
        }
        return rmProject;
    }

    private static List<RMResource> children(Project project, String folder, boolean readProperties, boolean recursive) {
        String prefix = folder.isEmpty() ? "" : folder + "/";
        return project.resources.keySet().stream()
            .filter(path -> path.startsWith(prefix) && !path.substring(prefix.length()).contains("/"))
            .map(path -> toRMResource(project, path, readProperties, recursive)).toList();
    }

    private static RMResource toRMResource(Project project, String path, boolean readProperties, boolean recursive) {
        Node node = project.resources.get(path);
        RMResource resource = new RMResource(path.substring(path.lastIndexOf('/') + 1));
        resource.setFolder(node.folder);
        resource.setLength(node.contents.length);
        resource.setLastModified(node.lastModified);
        if (readProperties) {
            Map<String, String> properties = new LinkedHashMap<>();
            node.properties.forEach((name, value) -> properties.put(name, String.valueOf(value)));
            resource.setProperties(properties);
        }
        if (recursive && node.folder) {
            resource.setChildren(children(project, path, readProperties, true).toArray(RMResource[]::new));
        }
        return resource;
    }

    /** Creates a resource and the folders above it that don't exist yet. */
    private static Node createNode(Project project, String path) {
        createFolders(project, path);
        Node node = new Node();
        project.resources.put(path, node);
        return node;
    }

    /** Creates the folders above the path that don't exist yet. */
    private static void createFolders(Project project, String path) {
        for (int end = path.indexOf('/'); end >= 0; end = path.indexOf('/', end + 1)) {
            project.resources.computeIfAbsent(path.substring(0, end), parent -> new Node()).folder = true;
        }
    }

    private static Node node(Project project, String resourcePath) throws ServerError {
        Node node = project.resources.get(path(resourcePath));
        if (node == null) {
            throw new ServerError(404, "No resource " + path(resourcePath) + " in project " + project.id);
        }
        return node;
    }

    private static Node file(Project project, String resourcePath) throws ServerError {
        Node node = node(project, resourcePath);
        if (node.folder) {
            throw new ServerError(400, path(resourcePath) + " is a folder");
        }
        return node;
    }

    /** A resource path without leading or trailing slashes; "" is the project root. */
    private static String path(String resourcePath) {
        return resourcePath == null ? "" : resourcePath.replaceAll("^/+|/+$", "");
    }

    private static boolean isWithin(String path, String folder) {
        return path != null && (path.equals(folder) || path.startsWith(folder + "/"));
    }

    private static JsonObject connections(Project project) {
        return project.dataSources.getAsJsonObject("connections");
    }

    private static JsonObject folders(Project project) {
        return project.dataSources.getAsJsonObject("folders");
    }

    private static String folderOf(JsonElement connection) {
        JsonElement folder = connection.getAsJsonObject().get("folder");
        return folder == null ? null : folder.getAsString();
    }

    /** The connections of a posted configuration, only those named when ids are given. */
    private static Map<String, JsonElement> selectedConnections(Request request) {
        JsonObject connections = JsonParser.parseString(text(request)).getAsJsonObject().getAsJsonObject("connections");
        List<String> ids = request.query().get("dataSourceIds");
        return connections.entrySet().stream().filter(entry -> ids == null || ids.contains(entry.getKey()))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> b, LinkedHashMap::new));
    }

    private TreeMap<String, byte[]> dataFiles(Request request) {
        return dataFiles.computeIfAbsent(request.path().group(1), type -> new TreeMap<>());
    }

    private static String configKey(String kind, Request request) {
        return kind + ":" + request.session().user.userId + ":" + request.path().group(1).replace('|', '/');
    }

    private static String text(Request request) {
        return new String(request.body(), StandardCharsets.UTF_8);
    }
}
