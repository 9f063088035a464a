/*
 * Puts one fixed User-Agent header on each request. The value names the client and the Java
 * feature release it runs on.
 */
package com.renritor.remote.client.interceptor;

import com.renritor.rest.client.interceptor.HttpInterceptor;

import java.net.http.HttpRequest;

/**
 * Names the client in the User-Agent header.
 */
public class DCUserAgentInterceptor implements HttpInterceptor {

    /**
     * Built once when the class loads; on Java 17, feature() gives 17 and the value is
     * "RemoteClient/1.0 (Java 17)".
     */
    public static final String USER_AGENT = "RemoteClient/1.0 (Java " + Runtime.version().feature() + ")";

    @Override
    public void beforeRequest(HttpRequest.Builder request) {
        request.header("User-Agent", USER_AGENT);
    }
}
