/*
 * Updates a session by id from a request object and asks whether a session is persisted; both
 * calls may throw DBException.
 */
package com.renritor.remote.model.dc;

import com.renritor.remote.model.dc.session.DCSessionUpdateRequest;

import org.jkiss.dbeaver.DBException;

public interface DCSessionsService {
    String SESSIONS_ENDPOINT_URL = "sessions";
    String PERSISTENCE_SEGMENT_URL = "persistence";

    void updateSession(String sessionId, DCSessionUpdateRequest request) throws DBException;

    boolean isSessionPersisted(String sessionId) throws DBException;
}
