package com.renritor.remote.client.dc;

import com.renritor.remote.client.StandInServerTestBase;

import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMServerAPI;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMAuthStatus;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.dbeaver.model.security.exception.SMException;
import org.junit.jupiter.api.Test;

import stubs.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DCSignInTest extends StandInServerTestBase {

    /** Counts session refreshes. */
    private static class CountingSession extends DCRemoteSession {
        /**
         * Incremented before delegating, so a refresh that throws is still counted.
         */
        final AtomicInteger refreshes = new AtomicInteger();

        CountingSession(String url) {
            super(url);
        }

        @Override
        public boolean refreshSMSession() throws DBException {
            refreshes.incrementAndGet();
            return super.refreshSMSession();
        }
    }

    private CountingSession signInCounting(String password) throws DBException {
        // Each call makes a new session and signs it in, so every use starts with a fresh token.
        CountingSession session = new CountingSession(server.getUrl() + "/dc/");
        // A wrong password makes this throw SMException, which the first test catches through this
        // helper.
        session.authenticate(StandInServer.LOCAL_PROVIDER, Map.of("user", "admin", "password", password));
        return session;
    }

    @Test
    void signInGivesUserAndPermissionsAndRejectsWrongPassword() throws Exception {
        DCRemoteSession session = signInCounting("secret");
        assertEquals("admin", session.getAdapter(SMAuthInfo.class).getAuthPermissions().getUserId());
        assertTrue(session.getAdapter(SMController.class).getTokenPermissions().getPermissions().contains("admin"));

        SMException error = assertThrows(SMException.class, () -> signInCounting("wrong"));
        assertEquals("Invalid user name or password", error.getMessage());
    }

    @Test
    void expiredTokenIsRefreshedOnceAndTheRequestRetried() throws Exception {
        // A zero lifetime makes the token issued at sign-in expire at once.
        server.setTokenLifetime(Duration.ZERO);
        CountingSession session = signInCounting("secret");
        String expiredToken = session.getActiveUserCredentials().getSmAccessToken();
        // Raised again before the next call, so the token obtained by refreshing stays valid.
        server.setTokenLifetime(Duration.ofMinutes(1));
        assertEquals("admin", session.getAdapter(SMController.class).getTokenPermissions().getUserId());
        // Exactly one refresh: the first call is refused on the expired token, the session
        // refreshes, and the retry succeeds with a new token.
        assertEquals(1, session.refreshes.get());
        assertNotEquals(expiredToken, session.getActiveUserCredentials().getSmAccessToken());

        // With the lifetime left at zero the refreshed token is expired too, so the retry also
        // fails; a count of one shows the session refreshes once and then passes the server's
        // error on.
        server.setTokenLifetime(Duration.ZERO);
        CountingSession alwaysExpired = signInCounting("secret");
        SMException error = assertThrows(SMException.class,
            () -> alwaysExpired.getAdapter(SMController.class).getTokenPermissions());
        assertEquals("Access token expired", error.getMessage());
        assertEquals(1, alwaysExpired.refreshes.get());
    }

    @Test
    void authStatusGoesByPathOnLegacyServersAndByQueryOnNewerOnes() throws Exception {
        // One version on each side of the gate; the same assertion must hold whichever way the
        // client addresses the status call.
        for (String version : new String[]{"23.2.0", "26.3.0"}) {
            server.setServerVersion(version);
            DCRemoteSession session = signInCounting("secret");
            String authId = session.getAdapter(SMAuthInfo.class).getAuthId();
            assertEquals(SMAuthStatus.SUCCESS, session.getAdapter(SMController.class).getAuthStatus(authId).getAuthStatus());
        }
    }

    @Test
    void versionGateComparesNumbersPartByPart() {
        // 23.2.9 is below 23.3.0 at the second part (2 < 3), so the server counts as legacy.
        assertTrue(SMClientUtils.isServerLegacy(new SMServerAPI("23.2.9"), "23.3.0"));
        // Parts compare as numbers: 10 > 4, so 24.0.10 is not legacy, although the text "10" sorts
        // before "4".
        assertFalse(SMClientUtils.isServerLegacy(new SMServerAPI("24.0.10"), "24.0.4"));
        // A missing part counts as zero, so 25.1 equals 25.1.0 and is not below it.
        assertFalse(SMClientUtils.isServerLegacy(new SMServerAPI("25.1"), "25.1.0"));
        // 25.0.3 is below 25.1 at the second part (0 < 1), so it is legacy.
        assertTrue(SMClientUtils.isServerLegacy(new SMServerAPI("25.0.3"), "25.1"));
    }
}
