package example;

import com.renritor.remote.filesystem.RemoteFileStore;
import com.renritor.remote.workspace.DesktopWorkspaceRemote;
import com.renritor.remote.workspace.RemoteNetworkProfileUsageAdapterFactory;
import com.renritor.remote.workspace.RemoteProjectImpl;
import com.renritor.remote.workspace.RemoteUserPreferenceStore;

import java.nio.file.Path;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.resources.IWorkspace;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

import stubs.workspace.LocalPreferenceStore;
import stubs.workspace.PlainWorkspace;

/**
 * Plays the host platform's part for the desktop plug-in: a remote workspace over a plain Eclipse
 * workspace in a folder, the remote preference store over a local one, and the plug-in's adapter
 * factory.
 */
public class HostPlatform implements DBPPlatformDesktop {

    static {
        // The host registers the plug-in's adapter factory from its manifest
        AdapterManager.getDefault().registerAdapters(new RemoteNetworkProfileUsageAdapterFactory(), DesktopWorkspaceRemote.class);
    }

    private final DBPApplication application = new DBPApplication() { };
    private final RemoteUserPreferenceStore preferenceStore = new RemoteUserPreferenceStore(new LocalPreferenceStore());
    private final Workspace workspace;

    /** The remote workspace; the host creates it through the protected constructor. */
    public static class Workspace extends DesktopWorkspaceRemote {

        Workspace(HostPlatform platform, IWorkspace eclipseWorkspace) {
            super(platform, eclipseWorkspace);
        }

        /** Connects to the servers the session's domain controller names, and loads the projects. */
        public void connect(SMSession session) throws DBException {
            setWorkspaceSession(session);
            initializeRemoteWorkspace(new VoidProgressMonitor(), session);
            loadWorkspaceProjects();
        }

        public void refreshProjects() throws DBException {
            loadWorkspaceProjects();
        }
    }

    private HostPlatform(Path folder) {
        workspace = new Workspace(this, PlainWorkspace.open(folder));
    }

    /** Makes a platform over the workspace folder the running one. */
    public static HostPlatform start(Path folder) {
        HostPlatform platform = new HostPlatform(folder);
        DBWorkbench.setPlatform(platform);
        return platform;
    }

    /** The file store of a project's resources, where the host's file system would look it up. */
    public static RemoteFileStore projectStore(RemoteProjectImpl project) {
        LocalFile rootFolder = new LocalFile(project.getRootResource().getLocation().toFile());
        return new RemoteFileStore(rootFolder, org.eclipse.core.runtime.Path.EMPTY, new RMProject(project.getId()));
    }

    @Override
    public DBPApplication getApplication() {
        return application;
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public RemoteUserPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }
}
