package com.renritor.remote.client;

import com.renritor.remote.client.dc.DCRemoteSecurityController;
import com.renritor.remote.client.dc.DCRemoteSession;
import com.renritor.remote.client.rm.RMClientConfiguration;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.server.StandInServer;

/** Starts the stand-in server on a free port for each test and signs in to it. */
public abstract class StandInServerTestBase {

    protected StandInServer server;

    @BeforeEach
    protected void startServer() throws Exception {
        server = new StandInServer(0, "admin", "secret");
        server.start();
    }

    @AfterEach
    protected void stopServer() {
        server.stop();
    }

    protected DCRemoteSession signIn(String user, String password) throws DBException {
        DCRemoteSession session = new DCRemoteSession(server.getUrl() + "/dc/");
        session.authenticate(StandInServer.LOCAL_PROVIDER, Map.of("user", user, "password", password));
        return session;
    }

    /** The security controller of a session signed in as the admin. */
    protected DCRemoteSecurityController adminController() throws DBException {
        return signIn("admin", "secret").getAdapter(DCRemoteSecurityController.class);
    }

    /** A resource manager configuration for the session, as the workspace builds one. */
    protected RMClientConfiguration rmConfiguration(DCRemoteSession session) {
        return RMClientConfiguration.builder()
            .setApiUrl(server.getUrl() + "/rm/")
            .setCredentialsProvider(session)
            .setRefreshSMSessionFunction(session::refreshSMSession)
            .setServerAPI(session.getServerApi())
            .build();
    }
}
