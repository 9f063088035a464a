/*
 * Implements the resource manager's project, data source, resource, configuration and backup
 * operations as REST calls against the remote server. Most methods map their arguments onto a URL
 * built from path segments plus a map of query parameters, then call one of the inherited execute
 * helpers with the expected response type. Project creation and resource create, move, delete and
 * content writes are also announced locally through RMEventManager. Each event fires only after
 * the server call returns, so a call that throws emits nothing.
 */
package com.renritor.remote.client.rm;

import com.renritor.model.DBRMController;
import com.renritor.model.rm.RMAdminController;
import com.renritor.rest.client.MediaType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.model.rm.RMEvent;
import org.jkiss.dbeaver.model.rm.RMEventManager;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMProjectInfo;
import org.jkiss.dbeaver.model.rm.RMResource;
import org.jkiss.utils.MapUtils;

/**
 * Remote resource manager client
 */
public class RMClient extends RMClientBase implements RMAdminController, RMController, DBRMController {

    public RMClient(@NotNull RMClientConfiguration config) {
        super(config);
    }

    @NotNull
    @Override
    public RMProject[] listAccessibleProjects() throws DBException {
        return executeGetRequestVal("projects", RMProject[].class);
    }

    @NotNull
    @Override
    public RMProject[] listAllSharedProjects() throws DBException {
        return executeGetRequestVal("projects/shared", RMProject[].class);
    }

    @Override
    @NotNull
    public RMProject createProject(@NotNull String name, @Nullable String description) throws DBException {
        // A mutable map lets description be added only when non-null, so a null argument sends no
        // description parameter at all.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("name", name);
        if (description != null) {
            requestParams.put("description", description);
        }

        var project = executePutRequestVal(buildEndpointUrl("projects", "create"), requestParams, RMProject.class);

        // The event carries the project as returned by the server, not one assembled from the
        // arguments.
        RMEventManager.fireEvent(new RMEvent(RMEvent.Action.PROJECT_ADD, project));

        return project;
    }

    @Override
    public RMProject updateProject(@NotNull String projectId, @NotNull RMProjectInfo projectInfo) throws DBException {
        return executePostRequest(buildEndpointUrl("projects", projectId), projectInfo, RMProject.class);
    }

    @Override
    public void deleteProject(@NotNull String projectId) throws DBException {
        executeDeleteRequest(buildEndpointUrl(
                "projects", projectId), MapUtils.of(), Void.class);
    }

    @Override
    public RMProject getProject(@NotNull String projectId, boolean readResources, boolean readProperties) throws DBException {
        // Both flags are always sent, even when false, unlike listResources, which leaves out
        // false flags.
        Map<String, Boolean> params = MapUtils.of(
                "readResources", readResources,
                "readProperties", readProperties
        );

        return executeGetRequest(buildEndpointUrl(
                "projects", projectId), params, RMProject.class);
    }

    @Override
    public Object getProjectProperty(@NotNull String projectId, @NotNull String propName) throws DBException {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("property", propName);

        return executeGetRequest(buildEndpointUrl("projects", projectId, "properties"), requestParams, Object.class);

    }

    @Override
    public void setProjectProperty(@NotNull String projectId, @NotNull String propName, Object propValue) throws DBException {
        final Map<String, Object> requestParams = MapUtils.of("property", propName);
        executePutRequest(buildEndpointUrl("projects", projectId, "properties"), requestParams, propValue, Void.class);
    }

    @NotNull
    @Override
    public String getProjectsDataSources(@NotNull String projectId, String[] dataSourceIds) throws DBException {
        Map<String, Object> requestParams = new HashMap<>();
        // A null id array leaves the dataSourceIds parameter out of the request entirely.
        if (dataSourceIds != null) {
            requestParams.put("dataSourceIds", dataSourceIds);
        }

        return executeGetRequest(buildEndpointUrl("projects", projectId, "datasources"), requestParams, String.class);
    }

    @Override
    public void createProjectDataSources(@NotNull String projectId, @NotNull String configuration, @Nullable List<String> dataSourceIds) throws DBException {
        // The configuration text is the plain-text request body, and dataSourceIds goes into the
        // query only when a list was given.
        executePutRequest(buildEndpointUrl("projects", projectId, "datasources"),
                dataSourceIds == null ? MapUtils.of() : MapUtils.of("dataSourceIds", dataSourceIds),
                configuration,
                MediaType.TEXT,
                Void.class);
    }

    @Override
    public boolean updateProjectDataSources(@NotNull String projectId, @NotNull String configuration, @Nullable List<String> dataSourceIds) throws DBException {
        // Body and parameter handling match createProjectDataSources, but this call is a POST that
        // returns the server's Boolean answer.
        return executePostRequestVal(buildEndpointUrl("projects", projectId, "datasources"),
                dataSourceIds == null ? MapUtils.of() : MapUtils.of("dataSourceIds", dataSourceIds),
                configuration,
                MediaType.TEXT,
                Boolean.class);
    }

    @Override
    public void deleteProjectDataSources(@NotNull String projectId, @NotNull String[] dataSourceIds) throws DBException {
        executeDeleteRequest(buildEndpointUrl("projects", projectId, "datasources"),
                MapUtils.of("dataSourceIds", dataSourceIds),
                Void.class);
    }

    @Override
    public void createProjectDataSourceFolder(@NotNull String projectId, @NotNull String folderPath) throws DBException {
        // Creating, deleting and moving data source folders all target the same
        // projects/{id}/datasources/folders URL and differ only in HTTP method: POST here, DELETE
        // and PUT in the next two methods.
        final Map<String, String> requestParams = MapUtils.of("folderPath", folderPath);
        final String url = this.buildEndpointUrl("projects", projectId, "datasources", "folders");
        executePostRequest(url, requestParams, Void.class);
    }

    @Override
    public void deleteProjectDataSourceFolders(@NotNull String projectId, @NotNull String[] folderPaths, boolean dropContents) throws DBException {
        final Map<String, Object> requestParams = MapUtils.of("folderPaths", folderPaths, "dropContents", dropContents);
        final String url = this.buildEndpointUrl("projects", projectId, "datasources", "folders");
        executeDeleteRequest(url, requestParams, Void.class);
    }

    @Override
    public void moveProjectDataSourceFolder(@NotNull String projectId, @NotNull String oldPath, @NotNull String newPath) throws DBException {
        final Map<String, String> requestParams = MapUtils.of("oldPath", oldPath, "newPath", newPath);
        final String url = this.buildEndpointUrl("projects", projectId, "datasources", "folders");
        executePutRequest(url, requestParams, Void.class);
    }

    @NotNull
    @Override
    public RMResource[] listResources(@NotNull String projectId, @Nullable String folder, @Nullable String nameMask, boolean readProperties, boolean readHistory, boolean recursive) throws DBException {
        // Each filter is sent only when set, because null strings and false flags are left out;
        // for example, folder=null, nameMask="*.sql", readProperties=false, readHistory=false and
        // recursive=true send just nameMask and recursive.
        final HashMap<String, Object> requestParams = new HashMap<>();

        if (folder != null) {
            requestParams.put("folder", folder);
        }
        if (nameMask != null) {
            requestParams.put("nameMask", nameMask);
        }
        if (readProperties) {
            requestParams.put("readProperties", readProperties);
        }
        if (readHistory) {
            requestParams.put("readHistory", readHistory);
        }
        if (recursive) {
            requestParams.put("recursive", recursive);
        }

        return executeGetRequestVal(buildEndpointUrl("projects", projectId, "resources", "list"), requestParams, RMResource[].class);
    }

    @NotNull
    @Override
    public String createResource(@NotNull String projectId, @NotNull String resourcePath, boolean isFolder) throws DBException {
        final Map<String, Object> requestParams = MapUtils.of("resourcePath", resourcePath, "isFolder", isFolder);
        // The server's string result is returned unchanged, while the add event names the
        // requested path rather than that result.
        final String result = executePostRequest(buildEndpointUrl("projects", projectId, "resources"), requestParams, String.class);

        fireResourceAddEvent(projectId, resourcePath);

        return result;
    }

    @NotNull
    @Override
    public String moveResource(@NotNull String projectId, @NotNull String oldResourcePath, @NotNull String newResourcePath) throws DBException {
        final Map<String, String> requestParams = MapUtils.of("oldResourcePath", oldResourcePath, "newResourcePath", newResourcePath);

        // The delete event for the old path is prepared before the PUT but fired only after it
        // succeeds, and an add event for the new path follows, so listeners see a move as a delete
        // followed by an add.
        RMEvent event = new RMEvent(RMEvent.Action.RESOURCE_DELETE, getRmProject(projectId), oldResourcePath);

        final String result = executePutRequest(buildEndpointUrl("projects", projectId, "resources", "path"), requestParams, String.class);

        RMEventManager.fireEvent(event);

        fireResourceAddEvent(projectId, newResourcePath);

        return result;
    }

    @Override
    public void deleteResource(@NotNull String projectId, @NotNull String resourcePath, boolean recursive) throws DBException {
        RMEvent event = new RMEvent(RMEvent.Action.RESOURCE_DELETE, getRmProject(projectId), resourcePath);

        final Map<String, Object> requestParams = MapUtils.of("resourcePath", resourcePath, "recursive", recursive);
        executeDeleteRequest(buildEndpointUrl("projects", projectId, "resources"), requestParams, Void.class);

        RMEventManager.fireEvent(event);
    }

    @NotNull
    @Override
    public RMResource[] getResourcePath(@NotNull String projectId, @NotNull String resourcePath) throws DBException {
        // Shares the resources/path URL with moveResource: GET here reads the path, PUT there
        // moves the resource.
        final Map<String, String> requestParams = MapUtils.of("resourcePath", resourcePath);

        return executeGetRequest(buildEndpointUrl("projects", projectId, "resources", "path"), requestParams, RMResource[].class);
    }

    @NotNull
    @Override
    public RMResource getResource(@NotNull String projectId, @NotNull String resourcePath) throws DBException {
        final Map<String, String> requestParams = MapUtils.of("resourcePath", resourcePath);

        return executeGetRequest(buildEndpointUrl("projects", projectId, "resources", "meta"), requestParams, RMResource.class);
    }

    @NotNull
    @Override
    public byte[] getResourceContents(@NotNull String projectId, @NotNull String resourcePath) throws DBException {
        final Map<String, String> requestParams = MapUtils.of("resourcePath", resourcePath);
        // GET on projects/{id}/resources returns the raw bytes; the same URL stores contents with
        // PUT and removes the resource with DELETE, so the HTTP method alone selects the action.
        return executeGetRequestVal(buildEndpointUrl("projects", projectId, "resources"), requestParams, byte[].class);
    }

    @NotNull
    @Override
    public String setResourceContents(@NotNull String projectId, @NotNull String resourcePath, @NotNull byte[] data, boolean forceOverwrite) throws DBException {
        final Map<String, Object> requestParams = MapUtils.of("resourcePath", resourcePath, "forceOverwrite", forceOverwrite);

        final String content = executePutRequestVal(buildEndpointUrl("projects", projectId, "resources"), requestParams, data, MediaType.OCTET_STREAM, String.class);

        // An add event is fired only when forceOverwrite is false, so an overwriting write
        // notifies no listeners.
        if (!forceOverwrite) {
            fireResourceAddEvent(projectId, resourcePath);
        }

        return content;
    }

    /**
     * Events carry the stub project from getRmProject, which holds only the id, so listeners
     * cannot rely on any other project field.
     */
    private void fireResourceAddEvent(@NotNull String projectId, @NotNull String resourcePath) {
        RMEvent event = new RMEvent(RMEvent.Action.RESOURCE_ADD, getRmProject(projectId), resourcePath);

        RMEventManager.fireEvent(event);
    }

    private RMProject getRmProject(String projectId) {
        // Creates a new RMProject with only its id set, without any server call.
        RMProject project = new RMProject();
        project.setId(projectId);

        return project;
    }

    @Override
    public String setResourceProperty(@NotNull String projectId, @NotNull String resourcePath, @NotNull String propertyName, Object propertyValue) throws DBException {
        // resourcePath and propertyName travel as query parameters, while the value itself is the
        // request body.
        final Map<String, String> params = MapUtils.of("resourcePath", resourcePath, "propertyName", propertyName);

        return executePutRequestVal(buildEndpointUrl("projects", projectId, "resources/properties"), params, propertyValue, String.class);
    }

    @Override
    public String setResourceProperties(@NotNull String projectId, @NotNull String resourcePath, @NotNull Map<String, Object> properties) throws DBException {
        final Map<String, String> params = MapUtils.of("resourcePath", resourcePath);

        return executePutRequestVal(buildEndpointUrl("projects", projectId, "resources/allPoperties"), params, properties, String.class);
    }

    @Override
    public void saveProjectConfiguration(@NotNull String projectId, @NotNull String configurationPath, @NotNull String configuration) throws DBException {
        final Map<String, String> params = MapUtils.of("configurationPath", configurationPath);
        // Configuration calls use the admin/projects root instead of projects, and the
        // configuration text is sent as a plain-text body.
        executePostRequest(buildEndpointUrl("admin/projects", projectId, "configuration"), params, configuration, MediaType.TEXT, Void.class);
    }

    @Override
    public String readProjectConfiguration(@NotNull String projectId, @NotNull String configurationPath) throws DBException {
        final Map<String, String> params = MapUtils.of("configurationPath", configurationPath);
        return executeGetRequest(buildEndpointUrl("admin/projects", projectId, "configuration"), params, MediaType.TEXT, String.class);
    }

    @Override
    public String backupProject(@NotNull String projectId) throws DBException {
        // Backup URLs start with the project id itself, with no projects segment: for example
        // p1/backup here, and p1/backup/b7 when restoring backup b7.
        return executePostRequest(buildEndpointUrl(projectId, "backup"), MapUtils.of(), String.class);
    }

    @Override
    public void restoreBackup(@NotNull String projectId, @NotNull String backupId) throws DBException {
        executePostRequest(buildEndpointUrl(projectId, "backup", backupId), MapUtils.of(), Void.class);
    }

    public String ping() throws DBException {
        // Sends a GET to projects/ping with no parameters and returns the server's text reply.
        return executeGetRequest(buildEndpointUrl("projects", "ping"), String.class);
    }
}
