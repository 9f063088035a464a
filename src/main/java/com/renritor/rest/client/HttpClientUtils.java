package com.renritor.rest.client;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * HTTP client helpers.
 */
public class HttpClientUtils {

    /**
     * The SSL context the clients connect with: the JVM's default trust store.
     */
    public static SSLContext createSSLContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No SSL context available", e);
        }
    }
}
