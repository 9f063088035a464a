/*
 * Connects a desktop workspace to a remote server and mirrors the server's projects as local
 * Eclipse projects. initializeRemoteWorkspace adapts the session and reads application and user
 * configuration; it then syncs preferences and builds resource, query and task manager clients
 * from the endpoints the user configuration lists. loadWorkspaceProjects asks the resource manager
 * for accessible projects and creates Eclipse projects under the ".remote" folder for new ones,
 * then hands over to the base loader. The accessibleProjects array is shared state read by
 * isProjectAccessible and getRmProject and updated by project creation, deletion and the cache
 * methods. Until initialization succeeds, rmController is null and project loading does nothing.
 */
package com.renritor.remote.workspace;

import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMOriginProvider;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.model.auth.SMSessionRemote;
import com.renritor.model.qm.QMService;
import com.renritor.model.qm.QMServiceProvider;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.dc.DCConfigurationClient;
import com.renritor.remote.client.qm.QMClient;
import com.renritor.remote.client.qm.QMClientConfiguration;
import com.renritor.remote.client.rm.RMClient;
import com.renritor.remote.client.rm.RMClientConfiguration;
import com.renritor.remote.client.tm.client.TMClientConfiguration;
import com.renritor.remote.client.tm.client.TMTaskExecutionClient;
import com.renritor.remote.client.tm.client.TMTaskInfoClient;
import com.renritor.remote.model.dc.DCApplicationConfiguration;
import com.renritor.remote.model.dc.DCUserConfiguration;
import com.renritor.remote.model.dc.DCUserConfigurationProvider;
import com.renritor.remote.model.dc.MSServiceType;
import com.renritor.remote.model.tm.TMTaskExecutionService;
import com.renritor.remote.model.tm.TMTaskInfoService;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.navigator.DBNEvent;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.navigator.DBNProject;
import org.jkiss.dbeaver.model.qm.QMSessionProvider;
import org.jkiss.dbeaver.model.rcp.DesktopProjectImpl;
import org.jkiss.dbeaver.model.rcp.DesktopWorkspaceImpl;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMProjectInfo;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.CommonUtils;

public class DesktopWorkspaceRemote extends DesktopWorkspaceImpl implements DCUserConfigurationProvider, QMServiceProvider, SMOriginProvider {

    private static final Log log = Log.getLog(DesktopWorkspaceRemote.class);

    /**
     * Directory name under the workspace root that holds remote projects; createProjectFrom treats
     * a project as remote when its location's parent directory has exactly this name.
     */
    public static final String REMOTE_PROJECTS_FOLDER = ".remote";

    /**
     * User-configuration feature key that must be enabled for the desktop app, checked only for
     * servers that are not legacy relative to 25.1.2.
     */
    public static final String FEATURE_ENABLE_DESKTOP = "enableDesktopApp";
    private RMController rmController;
    private DCApplicationConfiguration appConfiguration;
    private DCUserConfiguration userConfiguration;
    private SMAuthInfo smAuthInfo;
    /**
     * Last project list obtained from the resource manager, or null before the first successful
     * load or explicit add; a null value also tells loadWorkspaceProjects that it is running the
     * first load.
     */
    private RMProject[] accessibleProjects;
    private RMClientConfiguration rmClientConfiguration;
    private QMService qmController;
    private QMClientConfiguration qmClientConfiguration;
    private TMTaskExecutionService taskExecutionService;
    private TMTaskInfoService taskInfoService;

    protected DesktopWorkspaceRemote(DBPPlatform platform, IWorkspace eclipseWorkspace) {
        super(platform, eclipseWorkspace);
    }


    @Override
    public SMAuthInfo getWorkspaceAuthInfo() {
        return smAuthInfo;
    }

    public RMController getResourceController() {
        return rmController;
    }

    public RMClientConfiguration getRmClientConfiguration() {
        return rmClientConfiguration;
    }

    public TMTaskExecutionService getTaskExecutionService() {
        return taskExecutionService;
    }

    public TMTaskInfoService getTaskInfoService() {
        return taskInfoService;
    }

    @Override
    public DCApplicationConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    @Override
    public DCUserConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    public QMClientConfiguration getQmClientConfiguration() {
        return qmClientConfiguration;
    }

    @Override
    public QMService getActiveQueryManagerService() {
        return qmController;
    }

    public String getQueryManagerSessionId() {
        // Returns null when the running application does not provide query manager sessions.
        if (DBWorkbench.getPlatform().getApplication() instanceof QMSessionProvider sessionProvider) {
            return sessionProvider.getQueryManagerSessionId();
        }
        return null;
    }

    @Override
    public String getClientOrigin() {
        // Relies on initializeRemoteWorkspace having set userConfiguration; before that this
        // dereference throws NullPointerException.
        return userConfiguration.getServiceEndpoint(MSServiceType.CLOUDBEAVER);
    }

    @Override
    protected boolean isDefaultProjectNeeded() {
        // Projects come from the server, so the base class must not create a local default
        // project.
        return false;
    }

    @Override
    public IWorkspace getEclipseWorkspace() {
        return super.getEclipseWorkspace();
    }

    protected void initializeRemoteWorkspace(DBRProgressMonitor monitor, SMSession workspaceSession) throws DBException {
        // Only a session adaptable to SMSessionRemote can be used; otherwise the else branch
        // throws and names the session that was passed in.
        SMSessionRemote sessionRemote = DBUtils.getAdapter(SMSessionRemote.class, workspaceSession);
        if (sessionRemote != null) {
            SMServerAPI serverApi = sessionRemote.getServerApi();
            log.debug("Remote server version is " + serverApi.getServerVersion());

            smAuthInfo = DBUtils.getAdapter(SMAuthInfo.class, sessionRemote);

            DCConfigurationClient cfgClient = new DCConfigurationClient(DCClientConfiguration.builder(sessionRemote).build());
            appConfiguration = cfgClient.getApplicationConfiguration();
            // Skip feature requirement check for legacy server versions
            userConfiguration = cfgClient.getUserConfiguration();
            // userConfiguration is assigned before this check, so the getters keep returning it
            // even when the feature check throws.
            if (!SMClientUtils.isServerLegacy(serverApi, "25.1.2") && !userConfiguration.isFeatureEnabled(FEATURE_ENABLE_DESKTOP)) {
                throw new DBException("Desktop application was disabled on the remote server");
            }

            log.debug("Connect to TE cluster services");

            // Preference syncing happens only when the platform store is a
            // RemoteUserPreferenceStore; for legacy servers below 24.0.1 it is pinned to local
            // storage, otherwise server product settings are applied first and user preferences
            // after them.
            if (DBWorkbench.getPlatform().getPreferenceStore() instanceof RemoteUserPreferenceStore remotePreferenceStore) {
                if (SMClientUtils.isServerLegacy(serverApi, "24.0.1")) {
                    // Force desktop to use local configuration
                    remotePreferenceStore.setForceUseLocalPreferenceStore(true);
                    log.debug("Old server version is used " + serverApi.getServerVersion() + " preferences will be saved locally");
                } else {
                    remotePreferenceStore.updateServerPreferences(appConfiguration.getProductConfiguration());
                    Map<String, Object> userPreferences = userConfiguration.getUserPreferences();
                    if (!CommonUtils.isEmpty(userPreferences)) {
                        remotePreferenceStore.updateAllUserPreferences(userPreferences);
                    }
                    remotePreferenceStore.setSmController(DBUtils.getAdapter(SMController.class, sessionRemote));
                }
            }

            // The resource manager endpoint is mandatory and its absence aborts initialization,
            // while missing query or task manager endpoints are only logged and leave their fields
            // null.
            String rmEndpoint = userConfiguration.getServiceEndpoint(MSServiceType.RESOURCE_MANAGER);
            if (rmEndpoint == null) {
                throw new DBException("Cannot determine resource manager server endpoint");
            }

            log.debug("\tResource Manager: " + rmEndpoint);

            SMCredentialsProvider smCredentialsProvider = sessionRemote.getRemoteCredentialsProvider();
            // The server API is kept in this configuration so that other code, such as the network
            // profile adapter factory, can check the server version later through
            // getRmClientConfiguration.
            rmClientConfiguration = RMClientConfiguration.builder()
                .setApiUrl(rmEndpoint)
                .setCredentialsProvider(smCredentialsProvider)
                .setRefreshSMSessionFunction(smCredentialsProvider::refreshSMSession)
                .setServerAPI(serverApi)
                .build();
            rmController = new RMClient(rmClientConfiguration);

            // Without this endpoint qmController and qmClientConfiguration stay null, so
            // getActiveQueryManagerService returns null.
            String qmEndpoint = userConfiguration.getServiceEndpoint(MSServiceType.QUERY_MANAGER);
            if (qmEndpoint == null) {
                log.error("Cannot determine query manager server endpoint");
            } else {
                log.debug("\tQuery Manager: " + qmEndpoint);
                // use SM session credentials
                qmClientConfiguration = QMClientConfiguration.builder()
                    .setApiUrl(qmEndpoint)
                    .setCredentialsProvider(smCredentialsProvider)
                    .setRefreshSMSessionFunction(smCredentialsProvider::refreshSMSession)
                    .build();
                qmController = new QMClient(qmClientConfiguration);
            }

            // Both task clients are built from one shared configuration; with no endpoint, both
            // services stay null.
            String tmEndpoint = userConfiguration.getServiceEndpoint(MSServiceType.TASK_MANAGER);
            if (tmEndpoint == null) {
                log.error("Cannot determine task manager server endpoint");
            } else {
                log.debug("\tTask Manager: " + tmEndpoint);
                // use SM session credentials
                TMClientConfiguration tmClientConfiguration = TMClientConfiguration.builder()
                    .setApiUrl(tmEndpoint)
                    .setCredentialsProvider(smCredentialsProvider)
                    .setRefreshSMSessionFunction(smCredentialsProvider::refreshSMSession)
                    .build();
                taskExecutionService = new TMTaskExecutionClient(tmClientConfiguration);
                taskInfoService = new TMTaskInfoClient(tmClientConfiguration);
            }

        } else {
            throw new DBException("Team workspace requires remote app session (" + workspaceSession + " was provided)");
        }
    }

    @Override
    protected void loadWorkspaceProjects() throws DBException {
        // rmController is null when initialization never ran or failed before the resource client
        // was created.
        if (rmController == null) {
            // Not connected to remote
            return;
        }

        // Refresh local projects
        RMProject[] loadedProjects;
        // A failure on the first load is rethrown, because there is no earlier list to fall back
        // on; on later loads it is logged, the previous list is kept and neither new projects nor
        // the base loader run.
        try {
            loadedProjects = rmController.listAccessibleProjects();
        } catch (DBException e) {
            loadedProjects = null;
            String msg = "Error loading accessible projects:\n" + e.getMessage();
            if (accessibleProjects == null) {
                throw new DBException(msg, e);
            }
            // Ignore error
            log.error(msg, e);
            return;
        }

        Set<RMProject> rmProjectsToAdd;
        // On the first load every project is created, and the LinkedHashSet keeps the server's
        // order.
        if (accessibleProjects == null) {
            rmProjectsToAdd = new LinkedHashSet<>();
            Collections.addAll(rmProjectsToAdd, loadedProjects);
        } else {
            // On later loads, the known remote projects are collected by id from the Eclipse
            // workspace, and only loaded projects whose id is missing from that map are created.
            Map<String, RemoteProjectImpl> knownProjectsById = Stream.of(getEclipseWorkspace().getRoot().getProjects())
                .map(eclipseProject -> this.getProject(eclipseProject))
                .filter(p -> p instanceof RemoteProjectImpl)
                .collect(Collectors.toMap(DBPProject::getId, p -> (RemoteProjectImpl) p));
            // Collectors.toMap throws IllegalStateException on a repeated key, so project ids must
            // be unique in both maps.
            Map<String, RMProject> loadedRmProjects = Arrays.stream(loadedProjects).collect(Collectors.toMap(RMProject::getId, p -> p));

            rmProjectsToAdd = loadedRmProjects.values().stream().filter(p -> !knownProjectsById.containsKey(p.getId())).collect(Collectors.toSet());
        }
        // The new list replaces the old one before projects are created, so accessibility checks
        // during the base load see it; projects dropped on the server are not deleted locally.
        accessibleProjects = loadedProjects;

        // Only add new projects, do not delete old/modify existing ones
        for (RMProject rmProject : rmProjectsToAdd) {
            createEclipseProjectForRemote(rmProject);
        }

        super.loadWorkspaceProjects();
    }

    /**
     * Names the Eclipse project after the display name and places it at <workspace
     * root>/.remote/<id>; it returns getProject for that project even if creation failed and was
     * only logged.
     */
    private DBPProject createEclipseProjectForRemote(RMProject rmProject) throws DBException {
        IWorkspace eclipseWorkspace = getEclipseWorkspace();
        DBRProgressMonitor monitor = new VoidProgressMonitor();

        String projectName = rmProject.getDisplayName();


        // Create project
        IProject eProject = eclipseWorkspace.getRoot().getProject(projectName);
        if (eProject.exists()) {
            // A project with this name outside the remote projects folder is a stale local copy: delete it
            try {
                // For a location like /ws/.remote/abc, removing the last segment gives
                // /ws/.remote, whose last segment is ".remote"; any exception here, including a
                // null location, is logged and leaves the existing project in place.
                boolean inRemoteProjectsFolder = REMOTE_PROJECTS_FOLDER.equals(eProject.getLocation().removeLastSegments(1).lastSegment());
                if (!inRemoteProjectsFolder) {
                    log.warn("Cleanup local copy of project '" + rmProject.getName() + "'");
                    eProject.delete(true, true, monitor.getNestedMonitor());
                }
            } catch (Exception e) {
                log.error("Error deleting old version of remote project '" + rmProject.getName() + "'");
            }
        }
        // Checked again because the cleanup above may have just deleted the project.
        if (!eProject.exists()) {
            IPath wsLocation = eclipseWorkspace.getRoot().getLocation();
            IPath projectLocation = wsLocation.append(REMOTE_PROJECTS_FOLDER).append(rmProject.getId());
            int dupIndex = 0;
            // The suffix is appended without a separator: for id "abc" with .remote/abc and
            // .remote/abc1 already on disk, the loop tries abc1 and then settles on abc2 with
            // dupIndex 2.
            while (projectLocation.toFile().exists()) {
                dupIndex++;
                projectLocation = wsLocation.append(REMOTE_PROJECTS_FOLDER).append(rmProject.getId() + dupIndex);
            }
            if (dupIndex > 0) {
                log.debug("Project '" + rmProject.getId() + " location conflicts with another project. Appended suffix " + dupIndex);
            }
            ProjectDescription description = new ProjectDescription();
            description.setLocation(projectLocation);
            description.setName(projectName);
            description.setComment(CommonUtils.notEmpty(rmProject.getDescription()));
            // Remote status is decided later from the folder name in createProjectFrom, not from
            // these nature ids.
            description.setNatureIds(new String[]{"org.jkiss.dbeaver.DBeaverNature", "com.renritor.DBeaverRemote"});
            try {
                // A creation failure is only logged, so callers still get whatever getProject
                // returns for this handle.
                eProject.create(description, monitor.getNestedMonitor());
            } catch (Exception e) {
                log.error("Error creating local link to remote project '" + rmProject.getName() + "': " + e.getMessage());
            }
        }
        return getProject(eProject);
    }

    @Override
    protected boolean isProjectAccessible(IProject project) {
        // Eclipse projects are named by display name, so they are matched against the display name
        // rather than the id; with no list loaded, nothing is accessible.
        if (accessibleProjects != null) {
            for (RMProject rmProject : accessibleProjects) {
                if (rmProject.getDisplayName().equals(project.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear search by id over the cached list; returns null when nothing is cached or the id is
     * absent.
     */
    public RMProject getRmProject(String projectId) {
        if (accessibleProjects != null) {
            for (RMProject rmp : accessibleProjects) {
                if (rmp.getId().equals(projectId)) {
                    return rmp;
                }
            }
        }
        return null;
    }

    @Override
    protected DesktopProjectImpl createProjectFrom(IProject project) {
        // For example /ws/.remote/abc2 yields ".remote" and becomes a RemoteProjectImpl; any other
        // parent directory falls back to the base implementation.
        String projectFolder = project.getLocation().removeLastSegments(1).lastSegment();
        if (REMOTE_PROJECTS_FOLDER.equals(projectFolder)) {
            return createRemoteProject(project);
        }
        return super.createProjectFrom(project);
    }

    protected RemoteProjectImpl createRemoteProject(IProject project) {
        return new RemoteProjectImpl(this, project, getAuthContext());
    }

///////////////////////////////////////////////////////////////////////////////////
// Remote project operations

    @Override
    public DBPProject createProject(String name, String description) throws DBException {
        // The name is trimmed before validation and before it is sent to the server, so
        // surrounding whitespace never reaches either.
        name = name.trim();
        GeneralUtils.validateResourceName(name);

        // The server project is created first; if this throws, neither the cache nor the Eclipse
        // workspace is changed.
        RMProject rmProject = rmController.createProject(name, description);

        accessibleProjects = ArrayUtils.add(RMProject.class, accessibleProjects, rmProject);

        return createEclipseProjectForRemote(rmProject);
    }

    @Override
    public void deleteProject(DBPProject project, boolean deleteContents) throws DBException {
        // Order matters: the server deletion runs first, so a failure there leaves the cache and
        // local project untouched, and only then are the cache entry and local project removed.
        if (!(project instanceof RemoteProjectImpl)) {
            throw new DBException("Can not delete non-remote project '" + project.getName() + "'");
        }
        rmController.deleteProject(project.getId());
        accessibleProjects = ArrayUtils.remove(RMProject.class, accessibleProjects, ((RemoteProjectImpl) project).getRMProject());
        super.deleteProject(project, deleteContents);
    }

    @Override
    protected String initWorkspaceId() {
        // No locally derived id; getWorkspaceId supplies it from the session or the application
        // configuration.
        return null;
    }

    @Override
    public String getWorkspaceId() {
        // Only use workspace session attribute in case if server version is too old
        if (getWorkspaceSession() instanceof SMSessionRemote remote
            && SMClientUtils.isServerLegacy(remote.getServerApi(), "24.1.0")) {
            return super.getWorkspaceId();
        }
        // Newer servers take the id from the application configuration, which requires
        // initializeRemoteWorkspace to have run.
        return appConfiguration.getApplicationWorkspaceId();
    }

    public boolean isEnabledSecretProviders() {
        // Checks the fixed feature key "secretManager" in the user configuration.
        return userConfiguration.isFeatureEnabled("secretManager");
    }

    public boolean supportsRealmFeature(String feature) {
        return userConfiguration.isFeatureEnabled(feature);
    }

    /**
     * Add project to cache without reloading
     */
    public void addProjectToCache(String projectId) throws DBException {
        // Fetches the project by id, appends it to the cached list and creates its Eclipse project
        // under the remote folder.
        RMProject rmProject = rmController.getProject(projectId, false, false);
        accessibleProjects = ArrayUtils.add(RMProject.class, accessibleProjects, rmProject);
        createEclipseProjectForRemote(rmProject);
    }

    public void updateProjectInCache(String projectId, RMProjectInfo projectInfo) throws DBException {
        if (projectInfo == null) {
            log.error("No project info provided for project '" + projectId + "'");
            return;
        }
        // A null projectInfo or an unknown id is logged and ignored, leaving the project
        // unchanged.
        RemoteProjectImpl project = (RemoteProjectImpl) getProjectById(projectId);
        if (project == null) {
            log.error("Project '" + projectId + "' is not found in workspace");
            return;
        }
        String oldName = project.getName();
        project.updateProjectInfo(projectInfo.getName(), projectInfo.getDescription());

        // The old name is captured before updating, so if the renamed project was the active one,
        // "project.active" is rewritten to keep pointing at it.
        if (CommonUtils.equalObjects(oldName, platform.getPreferenceStore().getString("project.active"))) {
            platform.getPreferenceStore().setValue("project.active", project.getName());
        }

        // An UPDATE event on the project's node makes the navigator show the new name and
        // description; it is skipped when there is no model or node.
        DBNModel navigatorModel = project.getNavigatorModel();
        if (navigatorModel != null) {
            // Invalidate project node
            DBNProject dbnProject = navigatorModel.getRoot().getProjectNode(project);
            if (dbnProject != null) {
                navigatorModel.fireNodeEvent(new DBNEvent(dbnProject, DBNEvent.Action.UPDATE, dbnProject));
            }
        }
    }

    public void removeProjectFromCache(String projectId) {
        RemoteProjectImpl project = (RemoteProjectImpl) getProjectById(projectId);
        if (project == null) {
            log.error("Project '" + projectId + "' is not found in workspace");
            return;
        }
        IProject eclipseProject = project.getEclipseProject();
        // The cache entry is removed only if the Eclipse deletion does not throw; on failure both
        // the local project and the cache entry stay and only the error is logged.
        try {
            if (eclipseProject != null) {
                eclipseProject.delete(true, true, new NullProgressMonitor());
            }
            accessibleProjects = ArrayUtils.remove(RMProject.class, accessibleProjects, project.getRMProject());
        } catch (Exception e) {
            log.error("Error cleaning project '" + projectId + "'");
        }
    }

}
