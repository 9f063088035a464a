package example;

import com.renritor.remote.client.dc.DCRemoteSession;
import com.renritor.remote.workspace.RemoteProjectImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;

import stubs.server.StandInServer;

/**
 * Plays the host's part: signs in to a domain controller and prints what it holds, then opens the
 * remote workspace, creates a project and writes and reads a resource in it.
 * Arguments: user, password, and optionally the domain controller URL; without a URL the
 * stand-in server is started, with the user "admin" and the password "admin".
 */
public class SignInExample {

    public static void main(String[] args) throws Exception {
        String user = args.length > 0 ? args[0] : "admin";
        String password = args.length > 1 ? args[1] : "admin";
        StandInServer server = null;
        String url;
        if (args.length > 2) {
            url = args[2];
        } else {
            server = new StandInServer(0, "admin", "admin");
            server.start();
            url = server.getUrl() + "/dc/";
        }
        try {
            DCRemoteSession session = new DCRemoteSession(url);
            session.authenticate(StandInServer.LOCAL_PROVIDER, Map.of("user", user, "password", password));
            SMAuthPermissions permissions = session.getAdapter(SMController.class).getTokenPermissions();
            System.out.println("Signed in as: " + session.getAdapter(SMAuthInfo.class).getAuthPermissions().getUserId());
            System.out.println("Permissions: " + permissions.getPermissions());
            System.out.println("Server version: " + session.getServerApi().getServerVersion());

            HostPlatform.Workspace workspace = HostPlatform.start(Files.createTempDirectory("workspace")).getWorkspace();
            workspace.connect(session);
            System.out.println("Workspace id: " + workspace.getWorkspaceId());
            System.out.println("Projects: " + workspace.getProjects().stream().map(DBPProject::getId).toList());
            RemoteProjectImpl project = (RemoteProjectImpl) workspace.createProject("Example", "Made by the start");
            project.ensureOpen();
            System.out.println("Created project: " + project.getId());
            // The project's root folder links to its resources in the remote file system
            IFileStore root = EFS.getStore(project.getRootResource().getLocationURI());
            try (OutputStream out = root.getChild("hello.sql").openOutputStream(EFS.NONE, null)) {
                out.write("select 1".getBytes(StandardCharsets.UTF_8));
            }
            System.out.println("Wrote resource: hello.sql");
            try (InputStream in = root.getChild("hello.sql").openInputStream(EFS.NONE, null)) {
                System.out.println("Read resource: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }
}
