/*
 * Represents a workspace project whose resources live on a remote resource manager, reached
 * through an RMController taken from the DesktopWorkspaceRemote. When opened, it links a ".remote"
 * folder with a dbrm URI into the Eclipse project and uses that folder as the root for all
 * resources. It later schedules one background refresh of that folder. The server's project tree
 * is fetched lazily, once, into rmProject and then serves as a local cache that lookups, property
 * queries and searches walk by path segment. Property updates and deletions go to the server first
 * and then patch the cached nodes and the remote file store cache; the other cache methods only
 * edit the local tree.
 */
package com.renritor.remote.workspace;

import com.renritor.model.rm.DatasourceRegistryRMPro;
import com.renritor.remote.filesystem.RemoteFileStore;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.rcp.DesktopProjectImpl;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.model.rm.RMControllerProvider;
import org.jkiss.dbeaver.model.rm.RMObject;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMProjectInfo;
import org.jkiss.dbeaver.model.rm.RMResource;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.CommonUtils;

public class RemoteProjectImpl extends DesktopProjectImpl implements RMControllerProvider {
    private static final Log log = Log.getLog(RemoteProjectImpl.class);

    /**
     * Name of the linked folder under the Eclipse project that holds the remote resources;
     * getResourcePath(IResource) relies on it being the second segment of a resource's full path.
     */
    public static final String REMOTE_FOLDER = ".remote";

    private final RMController rmClient;
    /**
     * Last segment of the Eclipse project's location; it is the id sent with the server calls, and
     * its prefix decides private or global status.
     */
    private final String projectId;

    /**
     * Server project tree used as the local cache; it is null until readCacheIfNeeded succeeds, so
     * getName and getDisplayName fall back to the superclass before that.
     */
    protected RMProject rmProject;
    /**
     * Set once rmProject has been fetched; read and written only inside the synchronized
     * readCacheIfNeeded.
     */
    private boolean projectLoaded;


    /**
     * True once the .remote link exists; ensureOpen retries initialization while it is false.
     */
    private boolean initialized = false;
    /**
     * Marks that the single background refresh of the .remote folder has been scheduled.
     */
    private boolean cacheLoaded;

    public RemoteProjectImpl(DesktopWorkspaceRemote workspace, IProject eclipseProject, SMSessionContext sessionContext) {
        super(workspace, eclipseProject, sessionContext);
        this.projectId = eclipseProject.getLocation().lastSegment();
        this.rmClient = workspace.getResourceController();
    }

    public String getId() {
        return projectId;
    }

    public boolean isUseSecretStorage() {
        return false;
    }

    @Override
    public boolean isPrivateProject() {
        SMAuthPermissions authPermissions = getWorkspace().getWorkspaceAuthInfo().getAuthPermissions();
        // Private only for a user project whose id is "u_" followed by the current user's id: id
        // "u_42" with user id "42" gives true, and missing auth permissions give false.
        return projectId.startsWith("u_") && authPermissions != null && projectId.substring(2).equals(authPermissions.getUserId());
    }

    public boolean isGlobalProject() {
        return projectId.startsWith("g_");
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Package-private and retried from ensureOpen until it succeeds; any failure, including a bad
     * URI, is wrapped in DBException and leaves initialized false.
     */
    void initializeRemoteProject() throws DBException {
        IProject eclipseProject = getEclipseProject();
        if (eclipseProject == null) {
            throw new DBException("Eclipse project required");
        }
        try {
            IFolder remoteFolder = eclipseProject.getFolder(REMOTE_FOLDER);
            if (!remoteFolder.exists()) {
                // The link target uses the dbrm scheme with the folder's own location string as
                // its path, so Eclipse resolves the folder through the file system registered for
                // that scheme.
                URI remoteURI = new URI("dbrm", null, "/", remoteFolder.getLocation().toString(), null);
                // ALLOW_MISSING_LOCAL lets the link be created although nothing exists at that
                // path locally, and REPLACE overwrites an existing link definition.
                remoteFolder.createLink(remoteURI, IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, new NullProgressMonitor());
            }
            this.initialized = true;
        } catch (Exception e) {
            throw new DBException("Error initializing remote project " + eclipseProject.getName(), e);
        }
    }

    @Override
    public void ensureOpen() throws IllegalStateException {
        super.ensureOpen();
        // The refresh is scheduled only after initialization has succeeded, so a call that
        // performs initialization leaves the refresh to a later ensureOpen call.
        if (this.initialized && !cacheLoaded) {
            IProject eclipseProject = getEclipseProject();
            if (eclipseProject != null) {
                AbstractJob refreshJob = new AbstractJob("Refresh project") {
                    @Override
                    protected IStatus run(DBRProgressMonitor monitor) {
                        IFolder remoteFolder = eclipseProject.getFolder(REMOTE_FOLDER);
                        try {
                            // Refreshes the whole tree under .remote; a CoreException leaves the
                            // job as an IllegalStateException.
                            remoteFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                        } catch (CoreException e) {
                            throw new IllegalStateException(e);
                        }
                        return Status.OK_STATUS;
                    }
                };
                refreshJob.schedule();
            }

            // Set as soon as the job is scheduled, not when it finishes, so a failed refresh is
            // not scheduled again.
            this.cacheLoaded = true;
        }
        // Initialization errors are only logged; initialized stays false and the next ensureOpen
        // call tries again.
        if (!initialized) {
            try {
                this.initializeRemoteProject();
            } catch (DBException e) {
                log.error("Error initializing remote project '" + getDisplayName() + "'", e);
            }
        }
    }

    @Override
    public IContainer getRootResource() {
        // All of this project's resources sit under the .remote link, so that folder is the root
        // container.
        return getEclipseProject().getFolder(RemoteProjectImpl.REMOTE_FOLDER);
    }

    @Nullable
    private RMResource findRemoteResource(String resourcePath) {
        return findRemoteResource(resourcePath, false);
    }

    @Nullable
    private RMResource findRemoteResource(String resourcePath, boolean createFileIfNotExists) {
        IPath resourceLocation = Path.fromOSString(resourcePath);
        RMResource resource;
        try {
            RMObject object = getResourceFromCache(resourceLocation);
            if (object == null) {
                resource = null;
            } else if (object instanceof RMResource) {
                resource = (RMResource) object;
            } else {
                throw new IllegalStateException("Remote resource expected at '" + resourcePath + "' in cache but found " + object);
            }
        } catch (DBException e) {
            throw new IllegalStateException("Error reading resource '" + resourcePath + "' from cache", e);
        }
        if (createFileIfNotExists && resource == null) {
            try {
                resource = addResourceToCache(resourceLocation, false);
            } catch (DBException e) {
                throw new IllegalStateException("Error adding resource '" + resourcePath + "' to cache", e);
            }
        }

        return resource;
    }

    @Override
    public String getResourceProperty(String resourcePath, String propName) {
        RMResource resource = findRemoteResource(resourcePath);
        if (resource != null) {
            Map<String, String> properties = resource.getProperties();
            if (properties != null) {
                return properties.get(propName);
            }
        }

        return null;
    }

    @Override
    public Map<String, String> getResourceProperties(String resourcePath) {
        RMResource resource = findRemoteResource(resourcePath);
        if (resource != null) {
            Map<String, String> properties = resource.getProperties();
            if (properties != null) {
                // Callers get a read-only view of the cached map.
                return Collections.unmodifiableMap(properties);
            }
        }

        return null;
    }

    @Override
    public void setResourceProperties(String resourcePath, Map<String, String> newProps) {
        try {
            rmClient.setResourceProperties(getId(), resourcePath, new LinkedHashMap<>(newProps));
        } catch (DBException e) {
            throw new IllegalStateException("Error updating properties on resource '" + resourcePath + "'", e);
        }
        RMResource resource = findRemoteResource(resourcePath, true);
        if (resource != null) {
            resource.setProperties(new LinkedHashMap<>(newProps));
        }
    }

    @Override
    public void setResourceProperty(String resourcePath, String propName, String propValue) {
        // Skips the server round trip when the value is unchanged; because null equals null,
        // removing a property that is already absent does nothing.
        if (CommonUtils.equalObjects(propValue, getResourceProperty(resourcePath, propName))) {
            // The same
            return;
        }
        try {
            rmClient.setResourceProperty(getId(), resourcePath, propName, propValue);
        } catch (DBException e) {
            throw new IllegalStateException("Error updating property '" + propName + "' on resource '" + resourcePath + "'", e);
        }

        RMResource resource = findRemoteResource(resourcePath, true);
        if (resource != null) {
            Map<String, String> properties = resource.getProperties();
            // A missing or empty map is replaced by a fresh one before the change.
            if (CommonUtils.isEmpty(properties)) {
                properties = new LinkedHashMap<>();
            }
            // A null value deletes the key from the cached map instead of storing null.
            if (propValue == null) {
                properties.remove(propName);
            } else {
                properties.put(propName, propValue);
            }
            resource.setProperties(properties);
        }
    }

    @Override
    public String getResourcePath(IResource resource) {
        // Strips the project name and the .remote folder: "/proj/.remote/Scripts/a.sql" becomes
        // "Scripts/a.sql", the form used by the server calls and the cache.
        return resource.getFullPath().removeFirstSegments(2).toString();
    }

    @Override
    protected DBPDataSourceRegistry createDataSourceRegistry() {
        // Data sources are stored through the same RMController, with the platform preference
        // store supplied as well.
        return new DatasourceRegistryRMPro(this, rmClient, DBWorkbench.getPlatform().getPreferenceStore());
    }

    @Override
    public String[] findResources(Map<String, String> properties) throws DBException {
        // Makes sure rmProject is loaded before its children are read.
        readCacheIfNeeded();

        List<String> resources = new ArrayList<>();

        if (rmProject.getChildren() != null) {
            for (RMResource root : rmProject.getChildren()) {
                // Top-level resources start with no ancestors.
                findResourcesByProperties(new RMResource[0], root, resources, properties);
            }
        }

        return resources.toArray(new String[0]);
    }

    private void findResourcesByProperties(RMResource[] path, RMResource object, List<String> resources, Map<String, String> properties) {
        // A resource is collected once any of the given properties matches
        Map<String, String> resProps = object.getProperties();
        if (resProps != null) {
            for (Map.Entry<String, ?> pe : properties.entrySet()) {
                // A property given with a null value also matches a resource that lacks that key,
                // because the lookup then returns null too.
                if (CommonUtils.equalObjects(resProps.get(pe.getKey()), pe.getValue())) {
                    resources.add(getResourcePath(path, object));
                    break;
                }
            }
        }

        if (object.getChildren() != null) {
            // A new ancestor array is built for each level, so sibling branches never share or
            // alter each other's path.
            RMResource[] newPath = ArrayUtils.add(RMResource.class, path, object);
            for (RMResource child : object.getChildren()) {
                findResourcesByProperties(newPath, child, resources, properties);
            }
        }
    }

    /**
     * Joins ancestor names and the resource name with "/": ancestors Scripts and sub with resource
     * a.sql give "Scripts/sub/a.sql". The first two branches are shortcuts for zero and one
     * ancestor that give the same result.
     */
    private static String getResourcePath(RMResource[] path, RMResource resource) {
        if (path.length == 0) {
            return resource.getName();
        } else if (path.length == 1) {
            return path[0].getName() + "/" + resource.getName();
        } else {
            return Arrays.stream(path)
                .map(RMObject::getName)
                .collect(Collectors.joining("/")) + "/" + resource.getName();
        }
    }

    @Override
    public boolean isVirtual() {
        return true;
    }

    @Override
    public String getName() {
        if (this.rmProject != null) {
            return this.rmProject.getName();
        }
        return super.getName();
    }

    @Override
    public String getDisplayName() {
        if (this.rmProject != null) {
            return this.rmProject.getDisplayName();
        }
        return super.getDisplayName();
    }

    @Override
    public DesktopWorkspaceRemote getWorkspace() {
        return (DesktopWorkspaceRemote) super.getWorkspace();
    }

    /**
     * Walks the cached tree segment by segment: "Scripts/a.sql" visits Scripts, then a.sql, and
     * returns null as soon as a name is missing. A single "" or "/" segment, or a path with no
     * segments, yields the project node.
     */
    public RMObject getResourceFromCache(IPath path) throws DBException {
        readCacheIfNeeded();
        if (path.segmentCount() == 1) {
            String name = path.segment(0);
            if (name.isEmpty() || name.equals("/")) {
                // Project itself
                return this.rmProject;
            }
        }

        // Walk down to the requested node
        RMObject curObject = this.rmProject;
        for (int i = 0; i < path.segmentCount(); i++) {
            String name = path.segment(i);
            curObject = curObject.getChild(name);
            if (curObject == null) {
                return null;
            }
        }

        return curObject;
    }

    /**
     * Adds one leaf under an existing parent: for "Scripts/new.sql", Scripts must already be
     * cached and new.sql must not be, or a DBException is thrown. Only the local tree changes.
     */
    public RMResource addResourceToCache(IPath path, boolean isFolder) throws DBException {
        readCacheIfNeeded();

        // Find the parent node and create the last one
        RMObject curObject = this.rmProject;
        for (int i = 0; i < path.segmentCount(); i++) {
            String name = path.segment(i);
            RMResource child = curObject.getChild(name);
            if (child == null) {
                if (i == path.segmentCount() - 1) {
                    // Create resource
                    RMResource res = new RMResource(name);
                    res.setFolder(isFolder);
                    curObject.addChild(res);
                    return res;
                } else {
                    // Parent resource does not exist - fail
                    throw new DBException("Bad resource parent path: " + path);
                }
            }
            curObject = child;
        }
        throw new DBException("Resource '" + path + "' already exists");
    }

    /**
     * Removes a node from the local tree only, ignoring a missing node at any depth; the file
     * store cache entry is dropped first, even when the node is absent.
     */
    public void removeResourceFromCache(IPath path) throws DBException {
        readCacheIfNeeded();

        removeFileStoreFromCache(path);

        // Find the resource node
        RMObject curObject = this.rmProject;
        for (int i = 0; i < path.segmentCount(); i++) {
            String name = path.segment(i);
            RMResource child = curObject.getChild(name);
            if (child == null) {
                // Child does not exist - it's ok
                return;
            }
            if (i == path.segmentCount() - 1) {
                // Remove resource
                curObject.removeChild(child);
                break;
            }
            curObject = child;
        }
    }

    /**
     * Fetches one RMResource per segment from the server and requires the counts to match; missing
     * intermediate nodes are filled with the server's copies, and the leaf is always added to its
     * parent.
     */
    public void addNewResourceToCache(IPath path) throws DBException {
        readCacheIfNeeded();
        // Ask the server for the resource structure
        RMResource[] resourcePath = getWorkspace().getResourceController().getResourcePath(getId(), path.toString());
        if (resourcePath.length != path.segmentCount()) {
            throw new DBException("Bad resource '" + path + "' path (" + resourcePath.length + "<>" + path.segmentCount() + ")");
        }

        // Find or create all missing nodes
        RMObject curObject = this.rmProject;
        for (int i = 0; i < path.segmentCount() - 1; i++) {
            String name = path.segment(i);
            RMResource child = curObject.getChild(name);
            if (child == null) {
                curObject.addChild(child = resourcePath[i]);
            }
            curObject = child;
        }
        curObject.addChild(resourcePath[resourcePath.length - 1]);
    }

    /**
     * Every segment must already be cached; file nodes are replaced with the server's copies,
     * while folder nodes are kept, so their cached children survive.
     */
    public void updateResourceCache(IPath path, IResource resource) throws DBException {
        readCacheIfNeeded();
        // Ask the server for the resource structure
        RMResource[] resourcePath = getWorkspace().getResourceController().getResourcePath(getId(), path.toString());
        if (resourcePath.length != path.segmentCount()) {
            throw new DBException("Bad resource '" + path + "' path (" + resourcePath.length + "<>" + path.segmentCount() + ")");
        }

        RMObject curObject = this.rmProject;
        for (int i = 0; i < path.segmentCount(); i++) {
            String name = path.segment(i);
            RMResource child = curObject.getChild(name);
            if (child == null) {
                throw new DBException("Resource '" + path + "' not found in cache");
            }
            if (!resourcePath[i].isFolder()) {
                curObject.updateChild(name, resourcePath[i]);
            }
            curObject = child;
        }

        removeFileStoreFromCache(path);
    }

    /**
     * For "Scripts/a.sql" the parent is the Scripts folder under .remote, and "a.sql" is dropped
     * from that folder's store cache; a one-segment path uses the .remote root itself. Stores that
     * are not RemoteFileStore are left alone.
     */
    private void removeFileStoreFromCache(IPath path) {
        IContainer root = this.getRootResource();
        IPath parentPath = path.removeLastSegments(1);
        IContainer parent = parentPath.isEmpty() ? root : root.getFolder(parentPath);

        // Remove from store cache
        Workspace workspace = (Workspace) getWorkspace().getEclipseWorkspace();
        IFileStore parentStore = workspace.getFileSystemManager().getStore(parent);
        if (parentStore instanceof RemoteFileStore) {
            ((RemoteFileStore) parentStore).removeFromCache(path.lastSegment());
        }
    }

    /**
     * Synchronized so that concurrent callers fetch the project only once; if the server call
     * throws, projectLoaded stays false and the next call retries.
     */
    private synchronized void readCacheIfNeeded() throws DBException {
        if (projectLoaded) {
            return;
        }
        this.rmProject = getWorkspace().getResourceController().getProject(getId(), true, true);
        projectLoaded = true;
    }

    /**
     * Deletes the given project on the server by its id; it need not be this project, and no local
     * state changes.
     */
    public void deleteProject(RMProject project) throws DBException {
        rmClient.deleteProject(project.getId());
    }

    /**
     * Answers from the cache only; a path with no segments counts as existing.
     */
    public boolean isResourceExists(IPath path) throws DBException {
        readCacheIfNeeded();

        RMObject curObject = this.rmProject;
        for (int i = 0; i < path.segmentCount(); i++) {
            String name = path.segment(i);
            RMResource child = curObject.getChild(name);
            if (child == null) {
                return false;
            }
            curObject = child;
        }

        return true;
    }

    /**
     * Every segment is checked in the cache before anything is sent. The server delete comes
     * first, so a failure there leaves the file store cache and the tree untouched.
     */
    public void deleteResource(IPath path) throws DBException {
        readCacheIfNeeded();

        // Find the resource node
        RMObject curObject = this.rmProject;
        for (int i = 0; i < path.segmentCount(); i++) {
            String name = path.segment(i);
            RMResource child = curObject.getChild(name);
            if (child == null) {
                throw new DBException("Resource '" + path + "' not found in project");
            }
            if (i == path.segmentCount() - 1) {
                rmClient.deleteResource(rmProject.getId(), path.toString(), true);

                removeFileStoreFromCache(path);

                curObject.removeChild(child);
                break;
            }
            curObject = child;
        }
    }

    /**
     * Saves the name and description on the server, then copies the values the server returns, so
     * the cache matches what was stored.
     */
    public void updateProject(String newName, String description) throws DBException {

        readCacheIfNeeded();

        // save project info on server
        RMProject updatedProject = getResourceController().updateProject(getId(), new RMProjectInfo(newName, description));

        // save project info on client
        updateProjectInfo(updatedProject.getName(), updatedProject.getDescription());
    }

    public RMProject getRMProject() {
        return rmProject;
    }

    @Override
    public RMController getResourceController() {
        return rmClient;
    }

    /**
     * Needs rmProject to be loaded already; a null name is stored as an empty string.
     */
    public void updateProjectInfo(String name, String description) {
        rmProject.setName(CommonUtils.notEmpty(name));
        rmProject.setDescription(description);
    }
}
