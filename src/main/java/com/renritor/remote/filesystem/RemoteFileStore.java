/*
 * Exposes a remote resource-manager project as an Eclipse EFS file store. Each instance pairs a
 * path inside the project with an RMObject, which is either the project itself or one of its
 * resources. Listing, info, read, write, mkdir, delete and move are answered from that object and
 * from the workspace resource controller of the owning RemoteProjectImpl, which is looked up
 * through RemoteFileSystem by the root store's URI. Child stores are memoized by name, and file
 * bytes are kept behind a soft reference so reads can reuse the last loaded or saved data. Writes
 * are buffered in memory and uploaded on close, after which the store registers itself with its
 * parent.
 */
package com.renritor.remote.filesystem;

import com.renritor.remote.workspace.RemoteProjectImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.fs.DBFRemoteFileStore;
import org.jkiss.dbeaver.model.rm.RMObject;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMResource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class RemoteFileStore extends FileStore implements DBFRemoteFileStore {

    private static final Log log = Log.getLog(RemoteFileStore.class);

    /**
     * Root store of the remote file system: its parent's name is the project id, its URI finds the
     * RemoteProjectImpl, and it forms the query part of toURI.
     */
    private final IFileStore rootStore;
    /**
     * Path of this resource inside the project; zero segments means the project root.
     */
    private final IPath fullPath;
    /**
     * Not final because validateCache swaps in the cached project object and mkdir swaps in the
     * newly cached folder entry.
     */
    private RMObject resource;
    /**
     * Created lazily by getChild or ensureChildCached and keyed by child name, so repeated lookups
     * return the same store instance.
     */
    private Map<String,RemoteFileStore> childStores = null;

    /**
     * Soft reference, so the garbage collector may drop the bytes; openInputStream fetches them
     * again whenever the reference is null or cleared.
     */
    private SoftReference<byte[]> contents;

    public RemoteFileStore(IFileStore rootStore, IPath fullPath, RMObject resource) {
        this.rootStore = rootStore;
        this.fullPath = fullPath;
        this.resource = resource;
    }

    /**
     * The id is the name of the root store's parent; for a parent named "p1" the id is "p1".
     */
    private String getRemoteProjectId() {
        return rootStore.getParent().getName();
    }

    @Override
    public IFileInfo[] childInfos(int options, IProgressMonitor monitor) throws CoreException {
        // Runs first so a project store whose children were never loaded picks up the cached
        // project object before its children are read.
        validateCache();

        RMResource[] children = resource.getChildren();
        // Null children, meaning not loaded or not a folder, yield an empty listing rather than an
        // error.
        if (children == null) {
            return new IFileInfo[0];
        }
        IFileInfo[] infos = new IFileInfo[children.length];
        for (int i = 0; i < children.length; i++) {
            RMResource child = children[i];
            FileInfo fileInfo = new FileInfo(child.getName());
            fileInfo.setDirectory(child.isFolder());
            // Each entry is marked as existing because it comes from the resource listing; no
            // last-modified time is set here.
            fileInfo.setExists(true);
            fileInfo.setLength(child.getLength());
            infos[i] = fileInfo;
        }
        return infos;
    }

    @Override
    public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
        validateCache();

        RMResource[] childResources = resource.getChildren();
        if (childResources == null) {
            return new String[0];
        }

        String[] names = new String[childResources.length];
        for (int i = 0; i < childResources.length; i++) {
            names[i] = childResources[i].getName();
        }
        return names;
    }

    @Override
    public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
        // The project root is reported as an existing directory without consulting the resource or
        // any permissions.
        if (fullPath.segmentCount() == 0) {
            // Root project
            FileInfo fileInfo = new FileInfo();
            fileInfo.setDirectory(true);
            fileInfo.setExists(true);
            return fileInfo;
        }

        validateCache();

        FileInfo fileInfo = new FileInfo(getName());
        fileInfo.setDirectory(resource.isFolder());
        fileInfo.setExists(true);

        // Read-only and immutable are set only when the project lacks the "project-resource-edit"
        // permission; if no remote or RM project is found, neither attribute is set.
        RemoteProjectImpl remoteProject = RemoteFileSystem.getRemoteProject(rootStore.toURI());
        if (remoteProject != null) {
            RMProject rmProject = remoteProject.getRMProject();
            if (rmProject != null) {
                boolean editable = rmProject.hasProjectPermission("project-resource-edit");
                if (!editable) {
                    fileInfo.setAttribute(EFS.ATTRIBUTE_READ_ONLY, true);
                    fileInfo.setAttribute(EFS.ATTRIBUTE_IMMUTABLE, true);
                }
            }

        }

        // Only RMResource carries a timestamp and length; a project object leaves both at the
        // FileInfo defaults.
        if (resource instanceof RMResource) {
            Long lastModified = ((RMResource) resource).getLastModified();
            if (lastModified != null) {
                fileInfo.setLastModified(lastModified);
            }
            fileInfo.setLength(((RMResource) resource).getLength());
        }

        return fileInfo;
    }

    @Override
    public synchronized IFileStore getChild(String name) {
        try {
            validateCache();
        } catch (CoreException e) {
            // Cache failures are only logged, and the lookup goes on with whatever resource is
            // currently held.
            log.error(e);
        }

        RMResource[] children = resource.getChildren();
        if (children != null) {
            // The map is created only once children are known.
            if (childStores == null) {
                childStores = new HashMap<>();
            }
            RemoteFileStore childStore = childStores.get(name);
            if (childStore != null) {
                return childStore;
            }
            for (RMResource child : children) {
                if (child.getName().equals(name)) {
                    // The child path is this path plus the name, so "/scripts" with "a.sql"
                    // becomes "/scripts/a.sql".
                    childStore = new RemoteFileStore(rootStore, fullPath.append(name), child);
                    childStores.put(name, childStore);
                    return childStore;
                }
            }
        }
        // Return fake remote store, this resource needs to be saved in remote storage
        log.debug("Resource '" + name + "' not found in remote project '" + getRemoteProjectId() + "' at '" + fullPath + "'. Create new one.");
        // An unknown name never yields null: a store with a fresh RMResource is returned so a
        // caller can create the file by writing to it. It is memoized only when the map already
        // exists.
        RemoteFileStore newStore = new RemoteFileStore(rootStore, fullPath.append(name), new RMResource(name));
        if (childStores != null) {
            childStores.put(name, newStore);
        }
        return newStore;
    }

    @Override
    public String getName() {
        return resource.getName();
    }

    @Override
    public IFileStore getParent() {
        // A project store's parent is the root store itself.
        if (resource instanceof RMProject) {
            return rootStore;
        } else {
            try {
                // The parent is rebuilt from the project's resource cache on every call, so a new
                // store instance is returned each time.
                RMObject parentObject = getRemoteProject().getResourceFromCache(fullPath.removeLastSegments(1));
                if (parentObject == null) {
                    log.error("Wrong parent reference: " + fullPath);
                    return null;
                }
                return new RemoteFileStore(rootStore, fullPath.removeLastSegments(1), parentObject);
            } catch (DBException e) {
                log.error(e);
                return null;
            }
        }
    }

    @Override
    public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
        // Bytes loaded or saved earlier are reused while the soft reference still holds them.
        byte[] data = contents == null ? null : contents.get();
        if (data == null) {
            try {
                RemoteProjectImpl project = getRemoteProject();
                data = project.getWorkspace()
                    .getResourceController()
                    .getResourceContents(
                        project.getId(),
                        fullPath.toString());
                // Fetched bytes are cached so the next read can skip the remote call.
                contents = new SoftReference<>(data);
            } catch (DBException e) {
                throw new CoreException(Status.error("Couldn't read file '" + getName() + "' contents", e));
            }
        }
        return new ByteArrayInputStream(data);
    }

    @Override
    public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException {
        // Bytes are collected in memory, and nothing reaches the remote store until close.
        return new ByteArrayOutputStream() {
            private boolean closed;

            @Override
            public void close() throws IOException {
                // The flag makes a second close a no-op instead of uploading the data again.
                if (!closed) {
                    closed = true;
                    saveResourceContents(this);
                }
            }
        };
    }

    /**
     * Uploads the buffer, then updates the byte cache, the local metadata and the parent's child
     * cache, in that order.
     */
    private void saveResourceContents(ByteArrayOutputStream baos) throws IOException {
        try {
            RemoteProjectImpl project = getRemoteProject();
            byte[] data = baos.toByteArray();
            project.getWorkspace()
                .getResourceController()
                .setResourceContents(
                    project.getId(),
                    fullPath.toString(),
                    data,
                        project.getResourceFromCache(fullPath) != null);
            // Keeping the saved bytes lets a following read return them without a remote fetch.
            contents = new SoftReference<>(data);
            // Length and timestamp are set locally to match the upload; baos.size() equals
            // data.length.
            if (resource instanceof RMResource) {
                ((RMResource) resource).setLength(baos.size());
                ((RMResource) resource).setLastModified(System.currentTimeMillis());
            }
            // Registering with the parent lets later getChild calls and listings find the newly
            // written resource.
            IFileStore parent = getParent();
            if (parent instanceof RemoteFileStore) {
                ((RemoteFileStore) parent).ensureChildCached(this);
            }
        } catch (DBException e) {
            // The DBException is wrapped because close may only throw IOException.
            log.debug(e);
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public URI toURI() {
        try {
            // Scheme SCHEME_RM, path fullPath and query set to the root store URI; a
            // URISyntaxException is rethrown unchecked.
            return new URI(RemoteFileSystem.SCHEME_RM, null, fullPath.toString(), rootStore.toURI().toString(), null);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException {
        try {
            RemoteProjectImpl project = getRemoteProject();

            // An existing folder makes the call succeed with no change, while an existing file at
            // the path is an error.
            RMObject resourceFromCache = project.getResourceFromCache(fullPath);
            if (resourceFromCache != null) {
                if (resourceFromCache.isFolder()) {
                    return this;
                } else {
                    throw new CoreException(Status.error("Folder '" + fullPath + "' already exists"));
                }
            }

            project.getWorkspace()
                .getResourceController()
                .createResource(
                    project.getRMProject().getId(),
                    fullPath.toString(),
                    true);

            // The store now points at the newly cached folder entry instead of its previous
            // resource object.
            this.resource = project.addResourceToCache(fullPath, true);
            return this;
        } catch (Exception e) {
            // The broad catch also wraps the "already exists" CoreException from above in a second
            // status.
            throw new CoreException(Status.error("Couldn't create folder '" + fullPath + "'", e));
        }
    }

    @Override
    public void delete(int options, IProgressMonitor monitor) throws CoreException {
        // Plain resources are deleted by path, while a project store deletes the entire project.
        if (!(resource instanceof RMProject)) {
            try {
                RemoteProjectImpl remoteProject = getRemoteProject();
                // The delete is skipped when the path does not exist, so deleting an absent
                // resource does nothing.
                if (remoteProject.isResourceExists(fullPath)) {
                    remoteProject.deleteResource(fullPath);
                }
            } catch (Exception e) {
                throw new CoreException(Status.error("Couldn't delete resource '" + fullPath + "'", e));
            }
        } else {
            try {
                getRemoteProject().deleteProject((RMProject) resource);
            } catch (Exception e) {
                throw new CoreException(Status.error("Couldn't delete project '" + resource.getName() + "'", e));
            }
        }
    }

    @Override
    public void move(IFileStore destination, int options, IProgressMonitor monitor) throws CoreException {
        // Only resources can move; a project store always fails.
        if (resource instanceof RMResource) {
            if (!(destination instanceof RemoteFileStore)) {
                throw new CoreException(Status.error("Move to non-remote file store is not supported"));
            }
            // Only the destination's path is used; its resource object is left untouched.
            IPath targetPath = ((RemoteFileStore) destination).fullPath;
            try {
                RemoteProjectImpl project = getRemoteProject();
                project.getWorkspace()
                    .getResourceController()
                    .moveResource(
                        project.getRMProject().getId(),
                        fullPath.toString(),
                        targetPath.toString()
                    );
                // After the remote move, the old cache entry is dropped and a new bare one is
                // added with the same folder flag; length, timestamp and properties are then
                // copied across.
                project.removeResourceFromCache(fullPath);
                RMResource rmResource = project.addResourceToCache(targetPath, resource.isFolder());

                RMResource thisResource = (RMResource) this.resource;
                rmResource.setLength(thisResource.getLength());
                rmResource.setLastModified(thisResource.getLastModified());
                rmResource.setProperties(thisResource.getProperties());
            } catch (Exception e) {
                throw new CoreException(Status.error("Couldn't move resource '" + fullPath + "'", e));
            }
        } else {
            throw new CoreException(Status.error("Project rename is not supported"));
        }
    }

    @Override
    public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException {

    }

    /**
     * Adds the child's RMResource to this resource's children if it is missing, then memoizes the
     * store unless the name is already mapped. The child's parent must equal this store, or
     * Assert.isLegal throws.
     */
    private void ensureChildCached(RemoteFileStore store) {
        Assert.isLegal(store.getParent().equals(this));

        if (resource.getChild(store.getName()) == null && store.resource instanceof RMResource) {
            resource.addChild((RMResource) store.resource);
        }

        if (childStores == null) {
            childStores = new HashMap<>();
        }
        childStores.putIfAbsent(store.getName(), store);
    }

    private void validateCache() throws CoreException {
        // Acts only on a project object whose children are not loaded; every other resource is
        // left alone.
        if (resource instanceof RMProject && resource.getChildren() == null) {
            RMObject cachedResource;
            try {
                RemoteProjectImpl project = getRemoteProject();
                // For an uninitialized project this returns quietly and leaves children null, so
                // listings come out empty.
                if (!project.isInitialized()) {
                    return;
                }
                cachedResource = project.getResourceFromCache(fullPath);
            } catch (Exception e) {
                throw new CoreException(Status.error("Error reading resource cache '" + fullPath + "'", e));
            }
            if (cachedResource == null) {
                throw new CoreException(Status.error("Resource '" + fullPath + "' not found in cache"));
            }
            this.resource = cachedResource;
        }
    }

    public void refresh(DBRProgressMonitor monitor) throws DBException {
        IPath relativePath = fullPath.makeRelative();
        // Folders and projects reload their whole child list; a file reloads its own metadata by
        // listing its parent folder filtered by its name.
        if (resource.isFolder() || resource instanceof RMProject) {
            resource.setChildren(getRemoteProject().getWorkspace().getResourceController().listResources(getRemoteProjectId(), relativePath.toString(), null, true, true, false));
        } else {
            RMResource current = (RMResource) resource;
            RMResource[] resources = getRemoteProject().getWorkspace().getResourceController().listResources(getRemoteProjectId(), relativePath.removeLastSegments(1).toString(), relativePath.lastSegment(), true, true, false);
            // Exactly one match is expected; any other count is logged and the current metadata is
            // kept.
            if (resources.length == 1) {
                RMResource actual = resources[0];
                current.setProperties(actual.getProperties());
                current.setLength(actual.getLength());
                current.setLastModified(actual.getLastModified());
                current.setChanges(actual.getChanges());
            } else {
                log.error("Failed to refresh metadata for file " + relativePath);
            }
        }
    }

    /**
     * Drops only the memoized child store; the resource's own child list is left as it is.
     */
    public void removeFromCache(String name) {
        if (this.childStores != null) {
            this.childStores.remove(name);
        }
    }

    private RemoteProjectImpl getRemoteProject() throws DBException {
        // The lookup is by the root store URI; a missing project becomes a DBException that
        // callers wrap in their own errors.
        RemoteProjectImpl remoteProject = RemoteFileSystem.getRemoteProject(rootStore.toURI());
        if (remoteProject == null) {
            throw new DBException("Remote project not found for " + rootStore.toURI());
        }
        return remoteProject;
    }

    @Override
    public String toString() {
        return fullPath.toString();
    }

}
