package example;

import com.renritor.model.auth.SMSessionRemote;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.dc.DCConfigurationProvider;
import com.renritor.remote.filesystem.RemoteFileSystem;
import com.renritor.remote.workspace.DesktopWorkspaceRemote;
import com.renritor.remote.workspace.RemoteNetworkProfileUsageAdapterFactory;
import com.renritor.remote.workspace.RemoteUserPreferenceStore;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

import stubs.workspace.LocalPreferenceStore;
import stubs.workspace.PlainWorkspace;

/**
 * Plays the host platform's part for the desktop plug-in: a remote workspace over a plain Eclipse
 * workspace in a folder, the remote preference store over a local one, the plug-in's adapter
 * factory and file system, and an application that builds the domain-controller clients from the
 * workspace's session.
 */
public class HostPlatform implements DBPPlatformDesktop {

    static {
        // The host registers the plug-in's adapter factory from its manifest
        AdapterManager.getDefault().registerAdapters(new RemoteNetworkProfileUsageAdapterFactory(), DesktopWorkspaceRemote.class);
        // The host's runtime reads the file systems registered in the plug-ins' plugin.xml:
        // the core's "file" and "null" ones, and this plug-in's "dbrm"
        try {
            Object token = new Object();
            IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
            readPluginXml(registry, EFS.class, "org.eclipse.core.filesystem", token);
            readPluginXml(registry, RemoteFileSystem.class, "com.renritor.remote", token);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot register the file systems", e);
        }
    }

    private final DBPApplication application = new Application();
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

    private static void readPluginXml(IExtensionRegistry registry, Class<?> pluginClass, String pluginId, Object token) throws Exception {
        URL location = pluginClass.getProtectionDomain().getCodeSource().getLocation();
        URL pluginXml = location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml") : new URL(location, "plugin.xml");
        try (InputStream in = pluginXml.openStream()) {
            registry.addContribution(in, ContributorFactorySimple.createContributor(pluginId), false, pluginXml.toString(), null, token);
        }
    }

    /** The host's application: its domain-controller clients use the session the workspace signed in with. */
    private class Application implements DBPApplication, DCConfigurationProvider {
        @Override
        public DCClientConfiguration getBaseDCConfiguration() {
            return DCClientConfiguration.builder((SMSessionRemote) workspace.getWorkspaceSession()).build();
        }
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
