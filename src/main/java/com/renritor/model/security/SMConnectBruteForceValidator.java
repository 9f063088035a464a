/*
 * Declares brute-force protection calls: blocking a user by id, locking a subject on an object
 * given by project, object id and object type, and checking the current user's connect-error
 * attempts on a data source, answered as a boolean.
 */
package com.renritor.model.security;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMObjectType;

/**
 * Brute-force protection for sign-in and data-source connections.
 */
public interface SMConnectBruteForceValidator {

    void blockUserByBruteForceProtection(String userId) throws DBException;

    void lockSubjectByBruteForceProtection(String projectId, String objectId, SMObjectType objectType,
                                           String subjectId) throws DBException;

    boolean validateCurrentUserDataSourceConnectErrorAttempts(String projectId, String dataSourceId) throws DBException;
}
