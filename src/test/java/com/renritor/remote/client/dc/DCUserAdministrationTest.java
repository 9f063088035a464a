package com.renritor.remote.client.dc;

import com.renritor.remote.client.StandInServerTestBase;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.security.SMSubjectType;
import org.jkiss.dbeaver.model.security.exception.SMException;
import org.jkiss.dbeaver.model.security.user.SMUserFilter;
import org.jkiss.dbeaver.model.security.user.SMUserImportList;
import org.jkiss.dbeaver.model.security.user.SMUserProvisioning;
import org.junit.jupiter.api.Test;

import stubs.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DCUserAdministrationTest extends StandInServerTestBase {

    @Test
    void usersAreCreatedFoundChangedAndDeleted() throws Exception {
        DCRemoteSecurityController admin = adminController();
        // Three users exist after these calls: the signed-in admin, alice and bob. Bob is created
        // with the flag false, so two users are enabled until he is enabled further down.
        admin.createUser("alice", Map.of("email", "alice@example.org"), true, "user");
        admin.createUser("bob", Map.of(), false, "user");
        admin.createTeam("devs", "Developers", null, "admin");

        // Only alice's id contains "ali", so the search returns her alone.
        assertEquals(List.of("alice"), List.of(admin.findUsers("ali")).stream().map(u -> u.getUserId()).toList());
        assertEquals(1, admin.findUsers(new SMUserFilter("%", false)).length);
        // An empty filter counts every user, the admin included, giving 3.
        assertEquals(3, admin.countUsers(new SMUserFilter(null, null)));
        assertEquals(2, admin.getUserStatistics().getEnabledUsers());
        admin.enableUser("bob", true, null, null);
        // Checked below through a fresh lookup, so both the enable and the role change must have
        // reached the server.
        admin.setUserAuthRole("bob", "manager");
        assertTrue(admin.getUserById("bob").isEnabled());
        assertEquals("manager", admin.getUserById("bob").getAuthRole());

        admin.setUserTeams("alice", new String[]{"devs"}, "admin");
        // The team role can be set only after setUserTeams has made alice a member of devs.
        admin.setUserTeamRole("alice", "devs", "lead");
        assertEquals("lead", admin.getUserTeams("alice")[0].getTeamRole());
        // Removing and re-adding the membership must leave alice in devs again.
        admin.deleteUserTeams("alice", new String[]{"devs"});
        admin.addUserTeams("alice", new String[]{"devs"}, "admin");
        assertEquals("devs", admin.getUserTeams("alice")[0].getTeamId());

        // The password is written here but never read back: the getter below returns only the user
        // entry.
        admin.setUserCredentials("alice", StandInServer.LOCAL_PROVIDER, Map.of("user", "alice", "password", "pw"));
        assertEquals(Map.of("user", "alice"), admin.getUserCredentials("alice", StandInServer.LOCAL_PROVIDER));
        assertArrayEquals(new String[]{StandInServer.LOCAL_PROVIDER}, admin.getUserLinkedProviders("alice"));
        // Signing in with the new credentials proves the stored password works, not just that it
        // was accepted.
        assertEquals("alice", signIn("alice", "pw").getAdapter(DCRemoteSecurityController.class).getCurrentUser().getUserId());
        // Once alice is disabled, sign-in is refused with the server's message, even with the
        // right password.
        admin.enableUser("alice", false, "admin", "left");
        SMException disabled = assertThrows(SMException.class, () -> signIn("alice", "pw"));
        assertEquals("User alice is disabled", disabled.getMessage());
        // After her only credentials are removed, alice has no linked provider left.
        admin.deleteUserCredentials("alice", StandInServer.LOCAL_PROVIDER);
        assertEquals(0, admin.getUserLinkedProviders("alice").length);

        // Bob already exists, so the import creates only carol and returns only the users it
        // created.
        List<SMUserProvisioning> imported = admin.importUsers(new SMUserImportList(
            List.of(new SMUserProvisioning("carol", Map.of("dept", "ops")), new SMUserProvisioning("bob", Map.of())), "user"));
        assertEquals(List.of("carol"), imported.stream().map(SMUserProvisioning::getUserId).toList());
        admin.setSubjectMetas("bob", Map.of("phone", "1"));
        // Ids come from carol's import (dept), alice (email) and bob (phone). They come back in
        // alphabetical order, not in the order they were set.
        assertEquals(List.of("dept", "email", "phone"), List.of(admin.getMetaParametersBySubjectType(SMSubjectType.user))
            .stream().map(p -> p.getId()).toList());

        admin.deleteUser("carol");
        assertNull(admin.getUserById("carol"));
        // This also invalidates the admin's own token, so the next call through this controller
        // fails.
        admin.invalidateAllTokens();
        assertThrows(SMException.class, admin::getCurrentUser);
    }

    @Test
    void currentUserKeepsItsOwnDataAndCredentials() throws Exception {
        DCRemoteSecurityController admin = adminController();
        // An empty description is accepted here, where other tests pass null.
        admin.createTeam("devs", "Developers", "", "admin");
        admin.addUserTeams("admin", new String[]{"devs"}, "admin");
        assertEquals("devs", admin.getCurrentUserTeams()[0].getTeamId());

        admin.setCurrentUserParameter("theme", "dark");
        // The map is merged with the single value set before it, so both keys remain afterwards.
        admin.setCurrentUserParameters(Map.of("lang", "en"));
        assertEquals(Map.of("theme", "dark", "lang", "en"), admin.getCurrentUserParameters());
        // The update returns the resulting settings, and a separate read gives the same map.
        assertEquals(Map.of("grid", true), admin.updateCurrentUserUISettings(Map.of("grid", true)));
        assertEquals(Map.of("grid", true), admin.getCurrentUserUISettings());

        // Changing the current user's own password takes effect at once: the sign-in below uses
        // the new one.
        admin.setCurrentUserCredentials(StandInServer.LOCAL_PROVIDER, Map.of("user", "admin", "password", "new"));
        assertEquals(Map.of("user", "admin"), admin.getCurrentUserCredentials(StandInServer.LOCAL_PROVIDER));
        assertArrayEquals(new String[]{StandInServer.LOCAL_PROVIDER}, admin.getCurrentUserLinkedProviders());
        assertEquals("admin", signIn("admin", "new").getAdapter(SMAuthInfo.class).getAuthPermissions().getUserId());
    }

    @Test
    void teamsAreCreatedUpdatedListedAndDeleted() throws Exception {
        DCRemoteSecurityController admin = adminController();
        admin.createTeam("devs", "Developers", "Writes code", "admin");
        // A null description leaves the old one in place, as readAllTeams shows next.
        admin.updateTeam("devs", "Development", null);
        assertEquals("Development", admin.findTeam("devs").getName());
        assertEquals("Writes code", admin.readAllTeams()[0].getDescription());
        admin.addUserTeams("admin", new String[]{"devs"}, "admin");
        admin.setUserTeamRole("admin", "devs", "owner");
        assertArrayEquals(new String[]{"admin"}, admin.getTeamMembers("devs"));
        assertEquals("owner", admin.getTeamMembersInfo("devs").get(0).getTeamRole());

        // Without the force flag the server refuses to delete a team that still has members.
        SMException refused = assertThrows(SMException.class, () -> admin.deleteTeam("devs", false));
        assertEquals("Team devs has 1 members", refused.getMessage());
        // Forced deletion also drops the membership, so the admin belongs to no team afterwards.
        admin.deleteTeam("devs", true);
        assertNull(admin.findTeam("devs"));
        assertEquals(0, admin.getCurrentUserTeams().length);
    }

    @Test
    void olderServersListTeamMembersUnderTheLegacyEndpointAndHaveNoUISettings() throws Exception {
        // 24.0.3 is reported as the server version, so the client takes its older-server paths for
        // this test.
        server.setServerVersion("24.0.3");
        DCRemoteSecurityController admin = adminController();
        admin.createTeam("devs", "Developers", null, "admin");
        admin.addUserTeams("admin", new String[]{"devs"}, "admin");
        assertArrayEquals(new String[]{"admin"}, admin.getTeamMembers("devs"));

        // Reading UI settings on this version yields an empty map, while an update is refused with
        // DBCFeatureNotSupportedException.
        assertEquals(Map.of(), admin.getCurrentUserUISettings());
        assertThrows(DBCFeatureNotSupportedException.class, () -> admin.updateCurrentUserUISettings(Map.of("grid", true)));
    }

    @Test
    void refusedCallsReachTheCallerAsSMException() throws Exception {
        DCRemoteSecurityController admin = adminController();
        admin.createUser("dave", Map.of(), true, "user");
        admin.setUserCredentials("dave", StandInServer.LOCAL_PROVIDER, Map.of("password", "pw"));

        // A second create with the same id is refused, and the server's text reaches the caller
        // unchanged.
        SMException duplicate = assertThrows(SMException.class, () -> admin.createUser("dave", Map.of(), true, "user"));
        assertEquals("User dave already exists", duplicate.getMessage());
        // Dave holds only the "user" role, so an admin-only search made through his session is
        // refused.
        DCRemoteSecurityController dave = signIn("dave", "pw").getAdapter(DCRemoteSecurityController.class);
        SMException notAdmin = assertThrows(SMException.class, () -> dave.findUsers("d"));
        assertEquals("Administrator permission required", notAdmin.getMessage());
    }
}
