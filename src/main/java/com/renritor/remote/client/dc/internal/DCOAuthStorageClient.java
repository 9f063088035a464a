/*
 * Stores and retrieves OAuth clients, authorization requests and token grants on the remote DC API
 * under the "oauth" path. Each method maps to one request. Clients and requests are addressed by
 * id or code as a trailing URL segment, and approve and consume are POSTs on sub-paths of a
 * request code. Token lookup and refresh wrap their arguments in request objects. The constructor
 * chooses the interceptor list once, through getInterceptors, from the configuration's certificate
 * flag.
 */
package com.renritor.remote.client.dc.internal;

import com.renritor.model.auth.oauth.OAuthAuthRequest;
import com.renritor.model.auth.oauth.OAuthClient;
import com.renritor.model.auth.oauth.OAuthTokenGrant;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.remote.model.dc.DCOAuthService;
import com.renritor.remote.model.dc.DCOAuthTokenLookupRequest;
import com.renritor.remote.model.dc.DCOAuthTokenRefreshRequest;
import com.renritor.rest.client.interceptor.HttpInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;

public class DCOAuthStorageClient extends AbstractRemoteClient implements DCOAuthService {

    public DCOAuthStorageClient(
        DCClientConfiguration configuration
    ) {
        // getInterceptors is static because Java does not allow instance methods to be called in
        // the arguments of the super call.
        super(
            configuration.getApiUrl(),
            0,
            0,
            getInterceptors(configuration)
        );
    }

    @Override
    public List<OAuthClient> getOAuthClients(
    ) throws DBException {
        // The anonymous TypeToken subclass keeps the List<OAuthClient> type argument, so the reply
        // is decoded into OAuthClient objects.
        return executeGetRequestVal(
            buildEndpointUrl(
                "oauth",
                "clients"
            ),
            (new TypeToken<List<OAuthClient>>() {
            }).getType()
        );
    }

    @Override
    public OAuthClient getOAuthClient(
        String clientId
    ) throws DBException {
        return executeGetRequestVal(
            buildEndpointUrl(
                "oauth",
                "clients",
                clientId
            ),
            OAuthClient.class
        );
    }

    @Override
    public void saveOAuthClient(
        OAuthClient client
    ) throws DBException {
        // The save and delete calls pass Void.class as the result type and discard the reply.
        executePostRequest(
            buildEndpointUrl(
                "oauth",
                "clients"
            ),
            client,
            Void.class
        );
    }

    @Override
    public void deleteOAuthClient(
        String clientId
    ) throws DBException {
        executeDeleteRequest(
            buildEndpointUrl(
                "oauth",
                "clients",
                clientId
            ),
            Void.class
        );
    }

    @Override
    public void saveOAuthAuthRequest(
        OAuthAuthRequest request
    ) throws DBException {
        executePostRequest(
            buildEndpointUrl(
                "oauth",
                "request"
            ),
            request,
            Void.class
        );
    }

    @Override
    public OAuthAuthRequest getOAuthAuthRequest(
        String code
    ) throws DBException {
        // The authorization code is the path segment, so one code addresses the same stored
        // request for get, approve, consume and delete.
        return executeGetRequestVal(
            buildEndpointUrl(
                "oauth",
                "request",
                code
            ),
            OAuthAuthRequest.class
        );
    }

    @Override
    public boolean approveOAuthAuthRequest(
        String code
    ) throws DBException {
        // Approve and consume are POSTs with an empty map on oauth/request/<code>/approve and
        // oauth/request/<code>/consume. Approve returns the server's Boolean, and consume returns
        // the request object.
        return executePostRequest(
            buildEndpointUrl(
                "oauth",
                "request",
                code,
                "approve"
            ),
            Map.of(),
            Boolean.class
        );
    }

    @Override
    public OAuthAuthRequest consumeOAuthAuthRequest(
        String code
    ) throws DBException {
        return executePostRequest(
            buildEndpointUrl(
                "oauth",
                "request",
                code,
                "consume"
            ),
            Map.of(),
            OAuthAuthRequest.class
        );
    }

    @Override
    public void deleteOAuthAuthRequest(
        String code
    ) throws DBException {
        executeDeleteRequest(
            buildEndpointUrl(
                "oauth",
                "request",
                code
            ),
            Void.class
        );
    }

    @Override
    public void saveOAuthTokenGrant(
        OAuthTokenGrant tokenGrant
    ) throws DBException {
        executePostRequest(
            buildEndpointUrl(
                "oauth",
                "token"
            ),
            tokenGrant,
            Void.class
        );
    }

    @Override
    public OAuthTokenGrant getOAuthTokenGrant(
        String accessToken
    ) throws DBException {
        // Lookup is a POST that carries the access token inside a DCOAuthTokenLookupRequest rather
        // than in the URL, unlike the code-based calls above.
        return executePostRequest(
            buildEndpointUrl(
                "oauth",
                "token",
                "lookup"
            ),
            new DCOAuthTokenLookupRequest(accessToken),
            OAuthTokenGrant.class
        );
    }

    @Override
    public OAuthTokenGrant refreshOAuthTokenGrant(
        String refreshToken,
        String clientId,
        String resource
    ) throws DBException {
        // The refresh token, client id and resource are packed, in that order, into one
        // DCOAuthTokenRefreshRequest sent to oauth/token/refresh.
        return executePostRequest(
            buildEndpointUrl(
                "oauth",
                "token",
                "refresh"
            ),
            new DCOAuthTokenRefreshRequest(
                refreshToken,
                clientId,
                resource
            ),
            OAuthTokenGrant.class
        );
    }

    /**
     * Both branches start with the auth and user-agent interceptors built from the configuration.
     * Only when isUseCertificate is true is a trusted-service interceptor with the DC certificate
     * appended; otherwise this method never reads the certificate.
     */
    private static List<HttpInterceptor> getInterceptors(
        DCClientConfiguration dcClientConfiguration
    ) {
        if (dcClientConfiguration.isUseCertificate()) {
            return List.of(
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(),
                    dcClientConfiguration.getCredentialsProvider()
                ),
                new DCUserAgentInterceptor(),
                new DCTrustedServiceInterceptor(
                    dcClientConfiguration.getDcCertificate()
                )
            );
        } else {
            return List.of(
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(),
                    dcClientConfiguration.getCredentialsProvider()
                ),
                new DCUserAgentInterceptor()
            );
        }
    }
}
