package com.renritor.model.auth;

/**
 * Supplies the origin of the web application the client works for.
 */
public interface SMOriginProvider {

    String getClientOrigin();
}
