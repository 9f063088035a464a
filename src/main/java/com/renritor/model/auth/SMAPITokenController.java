/*
 * Lists, creates and deletes the current user's API tokens; creation and deletion name the token,
 * and every call may fail with DBException.
 */
package com.renritor.model.auth;

import java.time.LocalDateTime;
import java.util.List;

import org.jkiss.dbeaver.DBException;

/**
 * Manages the API tokens of the current user.
 */
public interface SMAPITokenController {

    List<SMAPIToken> getCurrentUserAPITokens() throws DBException;

    SMAPIToken createAPIToken(String tokenName, Integer period, LocalDateTime expiresAt) throws DBException;

    void deleteAPIToken(String tokenName) throws DBException;
}
