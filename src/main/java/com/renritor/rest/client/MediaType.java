package com.renritor.rest.client;

/**
 * Content types a request body is sent in, or an answer is asked for in.
 */
public enum MediaType {
    JSON("application/json"),
    TEXT("text/plain"),
    OCTET_STREAM("application/octet-stream");

    private final String value;

    MediaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
