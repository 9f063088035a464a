/*
 * Checks DCRemoteSecurityController against a server that the base class creates before each test
 * and stops after it, so no state carries from one test to the next. Each test signs in as the
 * admin through adminController and, where needed, creates and signs in further users with
 * signInUser. Calls made through a user's own controller show what that user may see, while the
 * admin's controller sets it up. One test raises no server version first and checks which calls
 * then do nothing and which refuse.
 */
package com.renritor.remote.client.dc;

import com.renritor.remote.client.StandInServerTestBase;

import com.renritor.model.auth.SMAPIToken;
import com.renritor.model.auth.oauth.OAuthAuthRequest;
import com.renritor.model.auth.oauth.OAuthClient;
import com.renritor.model.auth.oauth.OAuthTokenGrant;
import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.remote.model.dc.DCFinishEasyConfigRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMCredentials;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.security.exception.SMException;
import org.junit.jupiter.api.Test;

import stubs.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DCAccessTest extends StandInServerTestBase {

    /**
     * The admin has to create the user and give it a local-provider password before signIn can
     * succeed. The returned controller carries that user's token.
     */
    private DCRemoteSecurityController signInUser(DCRemoteSecurityController admin, String userId) throws DBException {
        admin.createUser(userId, Map.of(), true, "user");
        admin.setUserCredentials(userId, StandInServer.LOCAL_PROVIDER, Map.of("password", "pw"));
        return signIn(userId, "pw").getAdapter(DCRemoteSecurityController.class);
    }

    @Test
    void subjectGlobalAndObjectPermissionsAreGrantedAndRevoked() throws Exception {
        DCRemoteSecurityController admin = adminController();
        // The team has to exist before addUserTeams can place eve in it.
        admin.createTeam("devs", "Developers", null, "admin");
        DCRemoteSecurityController eve = signInUser(admin, "eve");
        admin.addUserTeams("eve", new String[]{"devs"}, "admin");
        admin.setSubjectPermissions("devs", List.of("connect"), "admin");
        assertEquals(Set.of("connect"), admin.getSubjectPermissions("devs"));
        // Eve has no permissions of her own, so the "connect" she gets here comes through her
        // membership in devs.
        assertEquals(Set.of("connect"), admin.getUserPermissions("eve"));

        admin.setGlobalDefaultPermissions(List.of(new SMGlobalPermission("read")), "admin");
        assertEquals(List.of(new SMGlobalPermission("read")), admin.getGlobalDefaultPermissions());
        admin.setGlobalSubjectPermissions("eve", List.of(new SMGlobalPermission("export")), "admin");
        // The grantor recorded on the grant is the last argument passed to
        // setGlobalSubjectPermissions.
        assertEquals("admin", admin.getGrantedGlobalPermissions("eve").get(0).grantorId());

        admin.setObjectPermissions(Set.of("ds1", "ds2"), SMObjectType.datasource, Set.of("devs"), Set.of("view"), "admin");
        admin.addObjectPermissions(Set.of("ds1"), SMObjectType.datasource, Set.of("eve"), Set.of("edit"), "admin");
        // Eve holds "view" through devs and "edit" directly, and the read returns both together
        // for ds1.
        assertEquals(Set.of("view", "edit"), eve.getObjectPermissions("eve", "ds1", SMObjectType.datasource).getPermissions());
        // There are two objects because devs was granted view on both ds1 and ds2.
        assertEquals(2, eve.getAllAvailableObjectsPermissions(SMObjectType.datasource).size());
        // The two grants on ds1 are devs' view and eve's edit, and devs holds one grant on each of
        // ds1 and ds2.
        assertEquals(2, admin.getObjectPermissionGrants("ds1", SMObjectType.datasource).size());
        assertEquals(2, admin.getSubjectObjectPermissionGrants("devs", SMObjectType.datasource).size());
        // The three delete calls take the grants away by object and subject, by subject alone and
        // by object alone. Once all three have run, eve's list is empty rather than null.
        admin.deleteObjectPermissions(Set.of("ds1"), SMObjectType.datasource, Set.of("eve"), Set.of("edit"));
        admin.deleteAllSubjectObjectPermissions("devs", SMObjectType.datasource);
        admin.deleteAllObjectPermissions("ds2", SMObjectType.datasource);
        assertEquals(List.of(), eve.getAllAvailableObjectsPermissions(SMObjectType.datasource));

        // A plain user is refused access to the admin account. The admin passes even with a null
        // first argument.
        assertFalse(eve.hasAccessToUsers("lead", Set.of("admin")));
        assertTrue(admin.hasAccessToUsers(null, Set.of("eve")));
    }

    @Test
    void permissionReadsAreCachedPerToken() throws Exception {
        DCRemoteSecurityController admin = adminController();
        admin.setObjectPermissions(Set.of("ds1"), SMObjectType.datasource, Set.of("admin"), Set.of("view"), "admin");
        // This first read fills the controller's cache for its token.
        assertEquals(Set.of("view"), admin.getObjectPermissions("admin", "ds1", SMObjectType.datasource).getPermissions());
        assertTrue(admin.getTokenPermissions().getPermissions().contains("admin"));

        // Grants added after the first reads are not seen through the same controller. The object
        // read still returns only "view", and the token permissions still lack "audit".
        admin.addObjectPermissions(Set.of("ds1"), SMObjectType.datasource, Set.of("admin"), Set.of("edit"), "admin");
        admin.setSubjectPermissions("admin", List.of("admin", "audit"), "admin");
        assertEquals(Set.of("view"), admin.getObjectPermissions("admin", "ds1", SMObjectType.datasource).getPermissions());
        assertFalse(admin.getTokenPermissions().getPermissions().contains("audit"));

        // A new sign-in brings a new token with an empty cache, so both changes now show.
        DCRemoteSecurityController again = adminController();
        assertEquals(Set.of("view", "edit"), again.getObjectPermissions("admin", "ds1", SMObjectType.datasource).getPermissions());
        assertTrue(again.getTokenPermissions().getPermissions().contains("audit"));

        // Credentials without an access token are sent as they are, and the server refuses them
        DCRemoteSecurityController tokenless = new DCRemoteSecurityController(DCClientConfiguration.builder()
            .setApiUrl(server.getUrl() + "/dc/")
            .setCredentialsProvider(new SMCredentialsProvider() {
                @Override
                public SMCredentials getActiveUserCredentials() {
                    // The credentials carry "admin" and nulls, with no token for the client to
                    // use.
                    return new SMCredentials(null, null, "admin", null);
                }

                @Override
                public boolean refreshSMSession() {
                    // Returning false means the refresh cannot recover the session, so the
                    // server's refusal reaches the caller as a DBException.
                    return false;
                }
            })
            .build());
        DBException refused = assertThrows(DBException.class,
            () -> tokenless.getObjectPermissions("admin", "ds1", SMObjectType.datasource));
        assertEquals("Not signed in", refused.getMessage());
    }

    @Test
    void objectSettingsAreKeptPerProjectAndDeletedWithTheObject() throws Exception {
        DCRemoteSecurityController admin = adminController();
        admin.setObjectSettings("p1", SMObjectType.datasource, "ds1", Map.of("color", "red", "pinned", "yes"));
        admin.setObjectSettings("p2", SMObjectType.datasource, "ds1", Map.of("color", "blue"));
        // Only the requested "color" key comes back, even though "pinned" was stored too.
        assertEquals(Map.of("color", "red"),
            admin.getObjectSettings("p1", SMObjectType.datasource, "ds1", new String[]{"color"}).get(0).getSettings());
        // Deleting ds1 in p1 leaves p2's entry for the same object id alone. Null filters on the
        // reads ask for all of a project's settings.
        admin.deleteObject("p1", "ds1", SMObjectType.datasource);
        assertEquals(List.of(), admin.getObjectSettings("p1", null, null, null));
        assertEquals(1, admin.getObjectSettings("p2", null, null, null).size());
    }

    @Test
    void sessionsAndBruteForceProtection() throws Exception {
        DCRemoteSecurityController admin = adminController();
        DCRemoteSession session = signIn("admin", "secret");
        // The session id comes from the sign-in's auth info, so the admin's separate controller
        // can act on that other session.
        String sessionId = session.getAdapter(SMAuthInfo.class).getAuthPermissions().getSessionId();
        admin.updateSession(sessionId, Map.of("locale", "en"));
        // Updating the session makes it persisted, and logging out of that session removes it.
        assertTrue(admin.isSessionPersisted(sessionId));
        session.getAdapter(DCRemoteSecurityController.class).logout();
        assertFalse(admin.isSessionPersisted(sessionId));

        DCRemoteSecurityController eve = signInUser(admin, "eve");
        // Eve may connect until the admin locks her for that project and data source.
        assertTrue(eve.validateCurrentUserDataSourceConnectErrorAttempts("p1", "ds1"));
        admin.lockSubjectByBruteForceProtection("p1", "ds1", SMObjectType.datasource, "eve");
        assertFalse(eve.validateCurrentUserDataSourceConnectErrorAttempts("p1", "ds1"));
        admin.blockUserByBruteForceProtection("eve");
        // Once a user is blocked, signing in throws SMException even with the right password.
        assertThrows(SMException.class, () -> signIn("eve", "pw"));
    }

    @Test
    void easyConfigMakesTheAdministratorOnce() throws Exception {
        DCRemoteSecurityController admin = adminController();
        DCFinishEasyConfigRequest request = new DCFinishEasyConfigRequest("root", "rootpw", List.of());
        // This creates "root" with the admin permission, and the check signs in as root to see it.
        admin.finishSecurityServiceConfiguration(request);
        assertTrue(signIn("root", "rootpw").getAdapter(DCRemoteSecurityController.class).getTokenPermissions()
            .getPermissions().contains(StandInServer.ADMIN_PERMISSION));
        // A second finish with the same request is refused, so the setup can run only once.
        assertThrows(SMException.class, () -> admin.finishSecurityServiceConfiguration(request));
    }

    @Test
    void apiTokensAreCreatedListedResolvedAndDeleted() throws Exception {
        DCRemoteSecurityController admin = adminController();
        SMAPIToken token = admin.createAPIToken("ci", 30, null);
        assertEquals(List.of("ci"), admin.getCurrentUserAPITokens().stream().map(SMAPIToken::getTokenName).toList());
        // The token string resolves back to the user who created it. After deletion it no longer
        // resolves and throws.
        assertEquals("admin", admin.getUserIdFromAPIToken(token.getToken()));
        admin.deleteAPIToken("ci");
        assertEquals(List.of(), admin.getCurrentUserAPITokens());
        assertThrows(DBException.class, () -> admin.getUserIdFromAPIToken(token.getToken()));
    }

    @Test
    void oauthStorageKeepsClientsRequestsGrantsAndExternalTokens() throws Exception {
        DCRemoteSecurityController admin = adminController();
        admin.saveOAuthClient(new OAuthClient("app", "The app"));
        assertEquals("The app", admin.getOAuthClient("app").getClientName());
        assertEquals(1, admin.getOAuthClients().size());
        admin.deleteOAuthClient("app");
        assertNull(admin.getOAuthClient("app"));

        // The request passes through save, approve and consume. Consuming it a second time throws,
        // and approving an already consumed request returns false.
        admin.saveOAuthAuthRequest(new OAuthAuthRequest("code1", "app", "admin", false));
        assertTrue(admin.approveOAuthAuthRequest("code1"));
        assertTrue(admin.getOAuthAuthRequest("code1").isApproved());
        assertEquals("admin", admin.consumeOAuthAuthRequest("code1").getUserId());
        assertThrows(DBException.class, () -> admin.consumeOAuthAuthRequest("code1"));
        assertFalse(admin.approveOAuthAuthRequest("code1"));

        admin.saveOAuthTokenGrant(new OAuthTokenGrant("at", "rt", "app", "admin", "res"));
        assertEquals("admin", admin.getOAuthTokenGrant("at").getUserId());
        // Refreshing with the refresh token and client id removes grant "at" and issues a new
        // access token that keeps the resource "res".
        OAuthTokenGrant refreshed = admin.refreshOAuthTokenGrant("rt", "app", null);
        assertNull(admin.getOAuthTokenGrant("at"));
        assertEquals("res", admin.getOAuthTokenGrant(refreshed.getAccessToken()).getResource());

        String state = admin.createOAuthState();
        // A fresh state has no token until saveOAuthAccessToken stores one under it.
        assertNull(admin.getOAuthAccessToken(state));
        admin.saveOAuthAccessToken(state, "db-token", null);
        assertEquals("db-token", admin.getOAuthAccessToken(state));
    }

    @Test
    void olderServersSkipObjectSettingsLocksAndOAuthGrants() throws Exception {
        // The version is set before signing in, so the session sees it. With this version,
        // settings writes are dropped, locks have no effect, saving an OAuth request throws
        // DBCFeatureNotSupportedException, and reading a grant returns null.
        server.setServerVersion("25.1.0");
        DCRemoteSecurityController admin = adminController();
        admin.setObjectSettings("p1", SMObjectType.datasource, "ds1", Map.of("color", "red"));
        assertEquals(List.of(), admin.getObjectSettings("p1", null, null, null));
        admin.lockSubjectByBruteForceProtection("p1", "ds1", SMObjectType.datasource, "admin");
        assertTrue(admin.validateCurrentUserDataSourceConnectErrorAttempts("p1", "ds1"));
        assertThrows(DBCFeatureNotSupportedException.class,
            () -> admin.saveOAuthAuthRequest(new OAuthAuthRequest("c", "app", "admin", false)));
        assertNull(admin.getOAuthTokenGrant("at"));
    }
}
