package com.renritor.model.auth;

import org.jkiss.dbeaver.DBException;

/**
 * Resolves the user an API token belongs to.
 */
public interface SMAPITokenDecoder {

    String getUserIdFromAPIToken(String token) throws DBException;
}
