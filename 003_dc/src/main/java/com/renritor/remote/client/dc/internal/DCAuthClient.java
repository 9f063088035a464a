package com.renritor.remote.client.dc.internal;

import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMControllerRemote;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.dc.model.DCAuthService;
import com.renritor.remote.client.dc.model.session.DCSessionAuthRequest;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBInternalDatabaseInformationProvider;
import org.jkiss.dbeaver.model.DBPConnectionInformation;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.security.SMAuthProviderDescriptor;
import org.jkiss.dbeaver.model.security.SMTokens;
import org.jkiss.dbeaver.model.security.exception.SMException;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;
import org.jkiss.utils.MapUtils;

/**
 * Authentication client for the "auth" endpoints. Every request failure reaches callers as an
 * SMException through handleRequestException.
 */
public class DCAuthClient extends AbstractRemoteClient implements DCAuthService, SMControllerRemote, DBInternalDatabaseInformationProvider {

    private static final String AUTH_URL = "auth";

    private SMServerAPI serverAPI;

    public DCAuthClient(DCClientConfiguration dcClientConfiguration) {
        super(dcClientConfiguration.getApiUrl(), 0, 0, List.of(
            new DCAuthInterceptor(dcClientConfiguration.getRefreshSMSessionFunction(),
            dcClientConfiguration.getCredentialsProvider()),
            new DCUserAgentInterceptor(),
            new DCTrustedServiceInterceptor(dcClientConfiguration.getDcCertificate())
        ));
        // This may be null. In that case getServerAPI fetches it from the server on first use.
        this.serverAPI = dcClientConfiguration.getServerAPI();
    }

    @Override
    public SMAuthInfo authenticate(DCSessionAuthRequest sessionCreateRequest) throws DBException {
        return executePostRequest(AUTH_URL, sessionCreateRequest, SMAuthInfo.class);
    }

    @Override
    public SMAuthPermissions currentAuthInfo() throws DBException {
        return (SMAuthPermissions) executeGetRequestVal(buildEndpointUrl(AUTH_URL, "info"), MapUtils.of(), SMAuthPermissions.class);
    }

    @Override
    public SMAuthProviderDescriptor[] getAvailableAuthProviders() throws DBException {
        return (SMAuthProviderDescriptor[]) executeGetRequestVal(buildEndpointUrl(AUTH_URL, "providers"), MapUtils.of(), SMAuthProviderDescriptor[].class);
    }

    @Override
    public SMAuthInfo getAuthStatus(String authId) throws DBException {
        // Servers judged legacy against "23.3.0" expect authId as a path segment. Newer ones
        // expect it as a query parameter, e.g. "auth/status/abc" versus "auth/status?authId=abc".
        if (SMClientUtils.isServerLegacy(getServerAPI(), "23.3.0")) {
            return executeGetRequestVal(buildEndpointUrl(AUTH_URL, "status", authId), SMAuthInfo.class);
        } else {
            Map<String, String> queryParams = MapUtils.of("authId", authId);
            return executeGetRequestVal(buildEndpointUrl(AUTH_URL, "status"), queryParams, SMAuthInfo.class);
        }
    }

    @Override
    public void logout() throws DBException {
        executePostRequest("auth/logout", MapUtils.of(), SMAuthInfo.class);
    }

    @Override
    public SMTokens refreshSession(String refreshToken) throws DBException {
        Map<String, String> queryParams = MapUtils.of("refreshToken", refreshToken);
        return executePostRequest("auth/refresh", queryParams, SMTokens.class);
    }

    @Override
    public SMAuthInfo restoreUserSession(String authSessionId) throws DBException {
        return executePostRequest(buildEndpointUrl("auth/restore", authSessionId), MapUtils.of(), SMAuthInfo.class);
    }

    public String ping() throws DBException {
        return executeGetRequest(AUTH_URL + "/ping", String.class);
    }

    /**
     * Lazily fetches and caches the server API description. The first call makes a network
     * request, and later calls reuse the cached value. If the fetch returns null, the next call
     * fetches again.
     */
    public SMServerAPI getServerAPI() throws DBException {
        if (serverAPI == null) {
            serverAPI = executeGetRequest(AUTH_URL + "/api", SMServerAPI.class);
        }
        return serverAPI;
    }

    @Override
    public DBPConnectionInformation getInternalDatabaseInformation() throws DBException {
        return executeGetRequestVal(AUTH_URL + "/dbinfo", MapUtils.of(), DBPConnectionInformation.class);
    }

    @Override
    protected void handleRequestException(String message, Throwable e) throws DBException {
        // An existing SMException is rethrown unchanged so it is not wrapped twice. Every other
        // failure is wrapped with the given message.
        if (e instanceof SMException smException) {
            throw smException;
        } else {
            throw new SMException(message, e);
        }
    }
}
