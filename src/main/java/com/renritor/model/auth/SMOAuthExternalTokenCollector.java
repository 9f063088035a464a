package com.renritor.model.auth;

import org.jkiss.dbeaver.DBException;

/**
 * Collects access tokens that an external OAuth provider hands back for a database connection.
 */
public interface SMOAuthExternalTokenCollector {

    String createOAuthState() throws DBException;

    String getOAuthAccessToken(String state) throws DBException;

    void saveOAuthAccessToken(String state, String token, String errorMessage) throws DBException;
}
