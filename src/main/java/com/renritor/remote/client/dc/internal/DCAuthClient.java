/*
 * Talks to the "auth" endpoints of the remote DC API for sign-in, session refresh and restore,
 * logout, permission and provider lookup, and server metadata. Every call goes through the base
 * client's request helpers with three interceptors, and any failure passed to the overridden
 * handleRequestException comes out as SMException. The server API description is held in a field
 * that starts from the configuration. When that field is empty, getServerAPI fetches the value,
 * and getAuthStatus consults it to choose the URL shape.
 */
package com.renritor.remote.client.dc.internal;

import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMControllerRemote;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.remote.model.dc.DCAuthService;
import com.renritor.remote.model.dc.session.DCSessionAuthRequest;
import com.renritor.rest.client.MediaType;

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

public class DCAuthClient extends AbstractRemoteClient implements
    DCAuthService,
    SMControllerRemote,
    DBInternalDatabaseInformationProvider
{

    /**
     * Not final because getServerAPI fills it lazily; null means the value is not known yet.
     */
    private SMServerAPI serverAPI;

    public DCAuthClient(
        DCClientConfiguration dcClientConfiguration
    ) {
        super(
            dcClientConfiguration.getApiUrl(),
            0,
            0,
            List.of(
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(),
                    dcClientConfiguration.getCredentialsProvider()
                ),
                new DCUserAgentInterceptor(),
                new DCTrustedServiceInterceptor(
                    dcClientConfiguration.getDcCertificate()
                )
            )
        );
        this.serverAPI = dcClientConfiguration.getServerAPI();
    }

    @Override
    public SMAuthInfo authenticate(
        DCSessionAuthRequest sessionCreateRequest
    ) throws DBException {
        // The request object goes straight to a POST on "auth", and the reply is decoded as
        // SMAuthInfo.
        return executePostRequest(
            "auth",
            sessionCreateRequest,
            SMAuthInfo.class
        );
    }

    @Override
    public String getUserIdFromAPIToken(
        String apiKey
    ) throws DBException {
        // The API key itself is passed with MediaType.TEXT rather than wrapped in an object, and
        // the reply is read as a plain String user id.
        return executePostRequestVal(
            buildEndpointUrl(
                "auth",
                "api-token"
            ),
            Map.of(),
            apiKey,
            MediaType.TEXT,
            String.class
        );
    }

    @Override
    public SMAuthPermissions currentAuthInfo(
    ) throws DBException {
        return executeGetRequestVal(
            buildEndpointUrl("auth", "info"),
            MapUtils.of(),
            SMAuthPermissions.class
        );
    }

    @Override
    public SMAuthProviderDescriptor[] getAvailableAuthProviders(
    ) throws DBException {
        return executeGetRequestVal(
            buildEndpointUrl("auth", "providers"),
            MapUtils.of(),
            SMAuthProviderDescriptor[].class
        );
    }

    @Override
    public SMAuthInfo getAuthStatus(
        String id
    ) throws DBException {
        // Picks the URL shape from the server version. For an id of "abc", a server that is legacy
        // relative to "23.3.0" gets auth/status/abc, and any other server gets auth/status with
        // authId=abc. Calling getServerAPI here can trigger the auth/api request on first use.
        if (SMClientUtils.isServerLegacy(getServerAPI(), "23.3.0")){
            return executeGetRequestVal(
                buildEndpointUrl(
                    "auth",
                    "status",
                    id
                ),
                SMAuthInfo.class
            );
        } else {
            Map<String, String> queryParams = MapUtils.of(
                "authId", id
            );
            return executeGetRequestVal(
                buildEndpointUrl("auth", "status"),
                queryParams,
                SMAuthInfo.class
            );
        }
    }

    @Override
    public void logout(
    ) throws DBException {
        // The decoded SMAuthInfo is discarded, so only success or a thrown exception matters.
        executePostRequest(
            "auth/logout",
            MapUtils.of(),
            SMAuthInfo.class
        );
    }

    @Override
    public SMTokens refreshSession(
        String refreshToken
    ) throws DBException {
        // The refresh token goes in the parameter map under the key refreshToken.
        Map<String, String> queryParams = MapUtils.of("refreshToken", refreshToken);
        return executePostRequest(
            "auth/refresh",
            queryParams,
            SMTokens.class
        );
    }

    @Override
    public SMAuthInfo restoreUserSession(
        String tokenUID
    ) throws DBException {
        // The token UID is added as a segment after "auth/restore".
        return executePostRequest(
            buildEndpointUrl(
                "auth/restore",
                tokenUID
            ),
            MapUtils.of(),
            SMAuthInfo.class
        );
    }

    public String ping(
    ) throws DBException {
        return executeGetRequest(
            "auth/ping",
            String.class
        );
    }

    @Override
    public SMServerAPI getServerAPI(
    ) throws DBException {
        // The request is sent whenever the field is null, so a null reply makes the next call ask
        // again. A non-null value is kept for the life of this client.
        if (serverAPI == null) {
            serverAPI = executeGetRequest(
                "auth/api",
                SMServerAPI.class
            );
        }
        return serverAPI;
    }

    @Override
    public DBPConnectionInformation getInternalDatabaseInformation(
    ) throws DBException {
        return executeGetRequestVal(
            "auth/dbinfo",
            MapUtils.of(),
            DBPConnectionInformation.class
        );
    }

    @Override
    protected void handleRequestException(
        String message, Throwable e
    ) throws DBException {
        // Overrides the base class hook. An SMException is rethrown unchanged so its type
        // survives, and any other throwable is wrapped in a new SMException that carries the
        // message.
        if (e instanceof SMException) {
            throw (SMException) e;
        }
        throw new SMException(message, e);
    }
}
