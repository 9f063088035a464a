/*
 * Adds the active user's access token to each outgoing request and decides whether a response
 * calls for a retry. Either collaborator may be null: then no header is set, or no retry is asked
 * for.
 */
package com.renritor.remote.client.interceptor;

import com.renritor.remote.client.RefreshSMSessionFunction;
import com.renritor.rest.client.interceptor.HttpInterceptor;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMCredentials;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

/**
 * Sends the active user's access token with every request. When the server answers that the
 * token has expired, the session is refreshed once and the request sent again.
 */
public class DCAuthInterceptor implements HttpInterceptor {

    public static final String AUTH_TOKEN_HEADER = "SM-Auth-Token";
    public static final int TOKEN_EXPIRED_STATUS = 440;

    private final RefreshSMSessionFunction refreshSMSessionFunction;
    private final SMCredentialsProvider credentialsProvider;

    public DCAuthInterceptor(RefreshSMSessionFunction refreshSMSessionFunction, SMCredentialsProvider credentialsProvider) {
        this.refreshSMSessionFunction = refreshSMSessionFunction;
        this.credentialsProvider = credentialsProvider;
    }

    @Override
    public void beforeRequest(HttpRequest.Builder request) {
        // A missing provider, credentials or token leaves the request without the header instead
        // of failing.
        SMCredentials credentials = credentialsProvider == null ? null : credentialsProvider.getActiveUserCredentials();
        if (credentials != null && credentials.getSmAccessToken() != null) {
            request.header(AUTH_TOKEN_HEADER, credentials.getSmAccessToken());
        }
    }

    @Override
    public boolean retryRequest(HttpResponse<?> response) throws DBException {
        // Short-circuit order means refresh runs only on status 440 with a function present, so a
        // 401 returns false without refreshing; a DBException from refresh propagates.
        return response.statusCode() == TOKEN_EXPIRED_STATUS
            && refreshSMSessionFunction != null
            && refreshSMSessionFunction.refresh();
    }
}
