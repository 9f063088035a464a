/*
 * Gives workspace tests a temporary folder and a connect helper that signs in as admin, starts the
 * host platform over that folder and connects its workspace with the new session.
 */
package com.renritor.remote.workspace;

import com.renritor.remote.client.StandInServerTestBase;
import com.renritor.remote.client.dc.DCRemoteSession;

import example.HostPlatform;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.io.TempDir;

/** Opens the remote workspace over a temporary folder, as the host does after signing in. */
abstract class RemoteWorkspaceTestBase extends StandInServerTestBase {

    /**
     * JUnit supplies a fresh folder for each test; platform, workspace and session stay null until
     * connect is called.
     */
    @TempDir
    Path folder;
    HostPlatform platform;
    HostPlatform.Workspace workspace;
    DCRemoteSession session;

    /**
     * Each call signs in again and starts a new platform, so a test that connects twice gets a
     * workspace that reflects the latest server settings.
     */
    HostPlatform.Workspace connect() throws DBException {
        session = signIn("admin", "secret");
        platform = HostPlatform.start(folder);
        workspace = platform.getWorkspace();
        workspace.connect(session);
        return workspace;
    }
}
