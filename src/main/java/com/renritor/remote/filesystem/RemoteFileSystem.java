/*
 * Maps dbrm URIs onto RemoteFileStore objects for the Eclipse file system layer. A dbrm URI
 * carries the project-relative path as its path and the local root store location as its query,
 * the layout RemoteFileStore.toURI writes. getStore rebuilds the root store from the query,
 * resolves the project through getRemoteProject and takes the resource from that project's cache.
 * getRemoteProject first parses the workspace-relative path and only then asks Eclipse containers.
 * Project root stores are kept per URI under the object lock.
 */
package com.renritor.remote.filesystem;

import com.renritor.remote.workspace.DesktopWorkspaceRemote;
import com.renritor.remote.workspace.RemoteProjectImpl;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.rm.RMObject;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMResource;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

/**
 * RemoteFileSystem.
 * scheme will be dbrm
 */
public class RemoteFileSystem extends FileSystem {

    public static final String SCHEME_RM = "dbrm";

    private static final Log log = Log.getLog(RemoteFileSystem.class);

    /**
     * Only project root stores are cached here. File and folder stores are built fresh on each
     * call.
     */
    private final Map<URI, RemoteFileStore> cachedStores = new HashMap<>();


    /**
     * Returns null when neither route finds a project; RemoteFileStore.getRemoteProject turns that
     * into a DBException, while fetchInfo then just skips the read-only flags.
     */
    static RemoteProjectImpl getRemoteProject(URI baseURI) {
        DBPWorkspace workspace = DBWorkbench.getPlatform().getWorkspace();
        // Both paths are plain strings, so a URI outside the workspace fails the prefix check and
        // goes straight to the container fallback.
        String wsPath = workspace.getAbsolutePath().toUri().getPath();
        String uriPath = baseURI.getPath();
        // Expects the layout "<workspace>/.remote/<projectId>/...". For example, with workspace
        // path "/ws/", the URI path "/ws/.remote/p1/a.sql" gives "p1/a.sql" and project id "p1".
        if (uriPath.startsWith(wsPath)) {
            String resourcePath = uriPath.substring(wsPath.length());
            if (resourcePath.startsWith(DesktopWorkspaceRemote.REMOTE_PROJECTS_FOLDER)) {
                resourcePath = CommonUtils.removeLeadingSlash(resourcePath.substring(DesktopWorkspaceRemote.REMOTE_PROJECTS_FOLDER.length()));
                // With no slash left, the whole remainder is the project id, as for a URI that
                // points at the project folder itself.
                int divPos = resourcePath.indexOf('/');
                String projectId;
                if (divPos != -1) {
                    projectId = resourcePath.substring(0, divPos);
                } else {
                    projectId = resourcePath;
                }
                // let's try real project
                DBPProject project = workspace.getProjectById(projectId);
                if (project instanceof RemoteProjectImpl) {
                    return (RemoteProjectImpl)project;
                } else {
                    log.debug("Cannot determine remote project from URI '" + baseURI + "'. Trying to find in Eclipse containers");
                    // let's try to find container location
                }
            }
        }
        // Fallback: resolves through Eclipse containers and accepts only a single match.
        IContainer[] rootContainers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(baseURI);
        if (rootContainers.length == 1) {
            IProject project = rootContainers[0].getProject();
            return (RemoteProjectImpl) DBPPlatformDesktop.getInstance().getWorkspace().getProject(project);
        }
        return null;
    }

    /**
     * Synchronized because cachedStores is a plain HashMap shared by all callers.
     */
    public synchronized IFileStore getStore(URI uri) {
        if (SCHEME_RM.equals(uri.getScheme())) {
            // The key is the whole URI, query included, so the same path under a different root
            // store gets its own entry.
            RemoteFileStore store = cachedStores.get(uri);
            if (store != null) {
                return store;
            }
            try {
                String uriQuery = uri.getQuery();
                // Root folder
                uriQuery = uriQuery.replace(" ", "%20");
                // Spaces are escaped first so the query parses as a URI. A query that already
                // starts with "file:/" is used as is; any other gets that prefix.
                IFileStore rootStore = EFS.getStore(new URI(uriQuery.startsWith("file:/") ? uriQuery : "file:/" + uriQuery));
                String path = uri.getPath();
                Path fullPath = new Path(path);

                RMObject resource;
                // An empty or "/" path is the project root. Its RMProject is named after the root
                // store's parent directory, the same value RemoteFileStore.getRemoteProjectId
                // reads, and it starts without children until validateCache swaps in the cached
                // project.
                if (path.isEmpty() || path.equals("/")) {
                    resource = new RMProject(rootStore.getParent().getName());
                } else {
                    // The query without the "file:/" prefix is passed on, so getRemoteProject sees
                    // the same path form it compares with the workspace path.
                    URI baseURI = new URI(uriQuery);
                    RemoteProjectImpl remoteProject = getRemoteProject(baseURI);
                    if (remoteProject == null) {
                        throw new DBException("Couldn't find remote project for URI " + baseURI);
                    }
                    resource = remoteProject.getResourceFromCache(fullPath);
                    // A missing resource is allowed only inside an existing folder. It becomes an
                    // unsaved RMResource, so writing to it creates the file.
                    if (resource == null) {
                        // Check location folder
                        IPath folderPath = fullPath.removeLastSegments(1);
                        // For example, "/scripts/new.sql" needs "/scripts" in the cache.
                        RMObject parentFolder = remoteProject.getResourceFromCache(folderPath);
                        // Only an RMResource parent passes, so a null lookup fails here too.
                        if (!(parentFolder instanceof RMResource)) {
                            throw new DBException("Resource '" + fullPath + "' location does not exist in project '" + remoteProject.getName() + "'");
                        }
                        if (!parentFolder.isFolder()) {
                            throw new DBException("Resource '" + fullPath + "' can not be created inside file '" + folderPath + "'");
                        }
                        resource = new RMResource(fullPath.lastSegment());
                    }
                }
                store = new RemoteFileStore(rootStore, fullPath, resource);
                // Only project stores are kept; other stores track cache state that can change.
                if (resource instanceof RMProject) {
                    cachedStores.put(uri, store);
                }
                return store;
            } catch (Exception e) {
                // Errors are only logged. Such URIs, like those with other schemes, get a store
                // from the null file system.
                log.error(e.getMessage());
            }
        }
        return EFS.getNullFileSystem().getStore(uri);
    }

    /**
     * Local path of the Eclipse workspace root.
     */
    static IPath getWorkspaceLocation() {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation();
    }
}
