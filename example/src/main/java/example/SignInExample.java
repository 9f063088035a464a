package example;

import com.renritor.remote.client.dc.DCRemoteSession;

import java.util.Map;

import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;

import stubs.server.StandInServer;

/**
 * Plays the host's part: signs in to a domain controller and prints what it holds.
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
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }
}
