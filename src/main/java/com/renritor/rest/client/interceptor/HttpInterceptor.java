package com.renritor.rest.client.interceptor;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.jkiss.dbeaver.DBException;

/**
 * Takes part in every request a REST client sends.
 */
public interface HttpInterceptor {

    /**
     * Adds what this interceptor contributes (usually headers) to a request about to be sent.
     */
    void beforeRequest(HttpRequest.Builder request) throws DBException;

    /**
     * Looks at an answer; true asks the client to send the request once more.
     */
    default boolean retryRequest(HttpResponse<?> response) throws DBException {
        return false;
    }
}
