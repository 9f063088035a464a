/*
 * Drives the host workspace once it is connected to the test server. It covers project listing,
 * creation, cache updates and deletion, the checks made on connect, refresh, offline failure,
 * folder naming and the workspace id. Each test starts from the inherited connect. It then changes
 * projects either through the workspace or directly through a resource-manager client. Finally it
 * compares the workspace list, the resource controller and the platform preferences with what the
 * server holds. A project created through the client appears in the workspace only after it is
 * cached or refreshed.
 */
package com.renritor.remote.workspace;

import com.renritor.remote.client.rm.RMClient;
import com.renritor.remote.model.dc.MSServiceType;

import example.HostPlatform;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.rm.RMProjectInfo;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DesktopWorkspaceRemoteTest extends RemoteWorkspaceTestBase {

    /**
     * Reduces projects to their ids, so lists can be compared by order and id.
     */
    private static List<String> ids(List<DBPProject> projects) {
        return projects.stream().map(DBPProject::getId).toList();
    }

    @Test
    void workspaceKeepsRemoteProjects() throws Exception {
        connect();
        // Right after connect, only the user's own project, u_ plus the user name, is listed.
        assertEquals(List.of("u_admin"), ids(workspace.getProjects()));
        assertEquals(server.getUrl() + "/", workspace.getClientOrigin());
        assertTrue(workspace.isEnabledSecretProviders());
        assertFalse(workspace.supportsRealmFeature("no-such-feature"));
        assertEquals(workspace.getAppConfiguration().getApplicationWorkspaceId(), workspace.getWorkspaceId());

        // The surrounding spaces are trimmed, and the shared id is s_ plus the trimmed name, so "
        // Reports " becomes s_Reports.
        RemoteProjectImpl created = (RemoteProjectImpl) workspace.createProject(" Reports ", "monthly");
        assertEquals("s_Reports", created.getId());
        assertEquals("Reports", workspace.getResourceController().getProject("s_Reports", false, false).getName());

        // Created behind the workspace's back, so it appears only after addProjectToCache, and it
        // is appended after the existing projects.
        new RMClient(rmConfiguration(session)).createProject("Shared", null);
        workspace.addProjectToCache("s_Shared");
        assertEquals(List.of("u_admin", "s_Reports", "s_Shared"), ids(workspace.getProjects()));

        created.getResourceFromCache(Path.EMPTY);
        // The active-project preference holds the name, and renaming is expected to rewrite it
        // from "Reports" to "Reports 2".
        platform.getPreferenceStore().setValue("project.active", "Reports");
        workspace.updateProjectInCache("s_Reports", new RMProjectInfo("Reports 2", "yearly"));
        assertEquals("Reports 2", created.getName());
        assertEquals("Reports 2", platform.getPreferenceStore().getString("project.active"));

        // Removing from the cache only drops the workspace entry; the resource controller still
        // finds the project on the server.
        workspace.removeProjectFromCache("s_Shared");
        assertNull(workspace.getProjectById("s_Shared"));
        assertTrue(workspace.getResourceController().getProject("s_Shared", false, false) != null);

        // deleteProject removes the project from the server, from the workspace's resource-manager
        // projects and from its project list.
        workspace.deleteProject(created, true);
        assertNull(workspace.getResourceController().getProject("s_Reports", false, false));
        assertNull(workspace.getRmProject("s_Reports"));
        assertEquals(List.of("u_admin"), ids(workspace.getProjects()));
    }

    @Test
    void connectingNeedsTheDesktopFeatureFrom2512AndAResourceManager() throws Exception {
        // With the desktop feature off, connect fails; after the version is lowered to 25.1.1,
        // connect succeeds even though the feature is still off.
        server.setFeatureEnabled("enableDesktopApp", false);
        assertThrows(DBException.class, this::connect);
        server.setServerVersion("25.1.1");
        connect();
        // Without a resource manager service, connect fails with exactly this message.
        server.setServiceEnabled(MSServiceType.RESOURCE_MANAGER, false);
        DBException error = assertThrows(DBException.class, this::connect);
        assertEquals("Cannot determine resource manager server endpoint", error.getMessage());
    }

    @Test
    void refreshAddsOnlyNewProjects() throws Exception {
        connect();
        DBPProject own = workspace.getProjectById("u_admin");
        new RMClient(rmConfiguration(session)).createProject("Team", null);
        // Refresh appends s_Team and keeps the existing u_admin object, so references already held
        // stay valid.
        workspace.refreshProjects();
        assertEquals(List.of("u_admin", "s_Team"), ids(workspace.getProjects()));
        assertSame(own, workspace.getProjectById("u_admin"));
    }

    @Test
    void failedLoadThrowsFirstAndThenKeepsTheList() throws Exception {
        connect();
        // With the server down, refresh keeps the last loaded list instead of throwing, whereas a
        // workspace that never loaded fails to connect.
        server.stop();
        workspace.refreshProjects();
        assertEquals(List.of("u_admin"), ids(workspace.getProjects()));

        HostPlatform.Workspace other = HostPlatform.start(folder.resolve("other")).getWorkspace();
        assertThrows(DBException.class, () -> other.connect(session));
    }

    @Test
    void occupiedProjectFolderGetsNumberedSuffix() throws Exception {
        connect();
        // s_Dup and s_Dup1 are already taken, so the suffix counts up to 2.
        Files.createDirectories(folder.resolve(".remote/s_Dup"));
        Files.createDirectories(folder.resolve(".remote/s_Dup1"));
        RemoteProjectImpl project = (RemoteProjectImpl) workspace.createProject("Dup", null);
        assertEquals("s_Dup2", project.getEclipseProject().getLocation().lastSegment());
    }

    @Test
    void legacyServerKeepsLocalWorkspaceId() throws Exception {
        // With server version 24.0.9, the workspace id differs from the app configuration's id but
        // stays the same across calls.
        server.setServerVersion("24.0.9");
        connect();
        String id = workspace.getWorkspaceId();
        assertNotEquals(workspace.getAppConfiguration().getApplicationWorkspaceId(), id);
        assertEquals(id, workspace.getWorkspaceId());
    }
}
