/*
 * Sends the configured application instance id in a header with each request.
 */
package com.renritor.rest.client.interceptor;

import java.net.http.HttpRequest;

/**
 * Tells the server which application instance sends the request.
 */
public class ApplicationInstanceInterceptor implements HttpInterceptor {

    public static final String APPLICATION_INSTANCE_HEADER = "Application-Instance-Id";

    private final String applicationId;

    public ApplicationInstanceInterceptor(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public void beforeRequest(HttpRequest.Builder request) {
        // A null id leaves the header off; otherwise the id is sent exactly as it was given.
        if (applicationId != null) {
            request.header(APPLICATION_INSTANCE_HEADER, applicationId);
        }
    }
}
