package com.renritor.remote.client.dc.internal;

import com.renritor.model.auth.oauth.OAuthAuthRequest;
import com.renritor.model.auth.oauth.OAuthClient;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.dc.model.DCOAuthService;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.rest.client.interceptor.HttpInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;

/**
 * Client for OAuth clients and pending authorization requests under "oauth/clients" and
 * "oauth/request".
 */
public class DCOAuthStorageClient extends AbstractRemoteClient implements DCOAuthService {

    private static final String OAUTH_URL = "oauth";
    private static final String OAUTH_CLIENTS_URL = "clients";
    private static final String OAUTH_REQUESTS_URL = "request";
    
    public DCOAuthStorageClient(@NotNull DCClientConfiguration configuration) {
        // The interceptors come from a static helper because they must exist before the super
        // constructor runs.
        super(configuration.getApiUrl(), 0, 0, getInterceptors(configuration));
    }

    @Override
    public List<OAuthClient> getOAuthClients() throws DBException {
        // A TypeToken keeps the List element type, which a plain Class cannot express, so Gson can
        // deserialize each item as OAuthClient.
        return executeGetRequestVal(buildEndpointUrl(OAUTH_URL, OAUTH_CLIENTS_URL), new TypeToken<List<OAuthClient>>(){}.getType());
    }

    @Override
    public OAuthClient getOAuthClient(@NotNull String clientId) throws DBException {
        return executeGetRequestVal(buildEndpointUrl(OAUTH_URL, OAUTH_CLIENTS_URL, clientId), OAuthClient.class);
    }

    @Override
    public void saveOAuthClient(@NotNull OAuthClient client) throws DBException {
        executePostRequest(buildEndpointUrl(OAUTH_URL, OAUTH_CLIENTS_URL), client, Void.class);
    }

    @Override
    public void deleteOAuthClient(@NotNull String clientId) throws DBException {
        executeDeleteRequest(buildEndpointUrl(OAUTH_URL, OAUTH_CLIENTS_URL, clientId), Void.class);
    }

    @Override
    public void saveOAuthAuthRequest(@NotNull OAuthAuthRequest request) throws DBException {
        executePostRequest(buildEndpointUrl(OAUTH_URL, OAUTH_REQUESTS_URL), request, Void.class);
    }

    /**
     * Authorization requests are addressed by code as a path segment, e.g. "oauth/request/{code}".
     */
    @Override
    public OAuthAuthRequest getOAuthAuthRequest(@NotNull String code) throws DBException {
        return executeGetRequestVal(buildEndpointUrl(OAUTH_URL, OAUTH_REQUESTS_URL, code), OAuthAuthRequest.class);
    }

    @Override
    public void deleteOAuthAuthRequest(@NotNull String code) throws DBException {
        executeDeleteRequest(buildEndpointUrl(OAUTH_URL, OAUTH_REQUESTS_URL, code), Void.class);
    }


    /**
     * The trusted-service interceptor is added only when the configuration uses a certificate.
     * Authorization and user-agent interceptors are always present and come first.
     */
    private static List<HttpInterceptor> getInterceptors(DCClientConfiguration dcClientConfiguration) {
        return dcClientConfiguration.isUseCertificate() ?
            List.of(new DCAuthInterceptor(dcClientConfiguration.getRefreshSMSessionFunction(), dcClientConfiguration.getCredentialsProvider()),
            new DCUserAgentInterceptor(),
            new DCTrustedServiceInterceptor(dcClientConfiguration.getDcCertificate()))
            :
            List.of(new DCAuthInterceptor(dcClientConfiguration.getRefreshSMSessionFunction(), dcClientConfiguration.getCredentialsProvider()),
            new DCUserAgentInterceptor());
    } 
}
