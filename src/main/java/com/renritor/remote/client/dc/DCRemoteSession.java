/*
 * Holds one remote sign-in to the service at a fixed URL. authenticate must come first: it builds
 * an auth client and a security controller from configurations wrapped around this session, signs
 * in, and stores the returned auth info and token pair. Until a sign-in succeeds, the credentials
 * getter returns null and a refresh returns false. After a sign-in, refreshSMSession swaps in new
 * tokens, and the credentials getter combines them with the user and session ids from that
 * sign-in.
 */
package com.renritor.remote.client.dc;

import com.renritor.model.auth.SMServerAPI;
import com.renritor.model.auth.SMSessionRemote;
import com.renritor.remote.client.dc.internal.DCAuthClient;

import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMAuthStatus;
import org.jkiss.dbeaver.model.auth.SMCredentials;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionType;
import org.jkiss.dbeaver.model.security.SMTokens;
import org.jkiss.dbeaver.model.security.exception.SMException;

/**
 * A session signed in to the domain controller. It is its own credentials provider: the tokens of
 * the sign-in are the active credentials, and a refresh replaces them. It adapts to its
 * SMAuthInfo and to the security controller it signed in through.
 */
public class DCRemoteSession implements SMSessionRemote, SMSession, SMCredentialsProvider, IAdaptable {

    private final String remoteServiceURL;
    /**
     * Random per instance and sent as the application session id on sign-in.
     */
    private final String appSessionId = UUID.randomUUID().toString();
    private SMServerAPI serverApi;
    private DCRemoteSecurityController securityController;
    private SMAuthInfo authInfo;
    private SMTokens tokens;

    public DCRemoteSession(@NotNull String remoteServiceURL) {
        this.remoteServiceURL = remoteServiceURL;
    }

    /**
     * Reads the server API, then signs in with the given provider and credentials.
     */
    public void authenticate(@NotNull String authProviderId, @NotNull Map<String, Object> credentials) throws DBException {
        // If the configuration built here carries no server API, DCAuthClient fetches it from
        // auth/api.
        serverApi = new DCAuthClient(DCClientConfiguration.builder(this).build()).getServerAPI();
        securityController = new DCRemoteSecurityController(DCClientConfiguration.builder(this).build());
        SMAuthInfo info = securityController.authenticate(
            appSessionId, null, Map.of(), SMSessionType.DESKTOP, authProviderId, null, credentials, false);
        // Any status other than SUCCESS throws before authInfo and tokens are set, so they keep
        // their earlier values, though serverApi and securityController have already been
        // replaced.
        if (info.getAuthStatus() != SMAuthStatus.SUCCESS) {
            throw new SMException(info.getError() == null ? "Authentication " + info.getAuthStatus() : info.getError());
        }
        authInfo = info;
        tokens = new SMTokens(info.getSmAccessToken(), info.getSmRefreshToken());
    }

    @Override
    public SMCredentialsProvider getRemoteCredentialsProvider() {
        return this;
    }

    @Override
    public SMServerAPI getServerApi() {
        return serverApi;
    }

    @Override
    public String getRemoteServiceURL() {
        return remoteServiceURL;
    }

    @Nullable
    @Override
    public SMCredentials getActiveUserCredentials() {
        if (authInfo == null) {
            return null;
        }
        // The tokens reflect the latest refresh, while the user and session ids come from the
        // sign-in, because refreshSMSession never updates authInfo.
        return new SMCredentials(tokens.getSmAccessToken(), tokens.getSmRefreshToken(),
            authInfo.getAuthPermissions().getUserId(), authInfo.getAuthPermissions().getSessionId());
    }

    @Override
    public boolean refreshSMSession() throws DBException {
        if (tokens == null) {
            return false;
        }
        // If refreshSession throws, tokens keep the previous pair.
        tokens = securityController.refreshSession(tokens.getSmRefreshToken());
        return true;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == SMAuthInfo.class) {
            return adapter.cast(authInfo);
        } else if (adapter.isInstance(securityController)) {
            return adapter.cast(securityController);
        }
        return null;
    }
}
