/*
 * Declares two calls keyed by session id: one sends an update request, the other asks whether that
 * session is persisted; the constants are path segments.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.remote.model.dc.session.DCSessionUpdateRequest;

import org.jkiss.dbeaver.DBException;

public interface DCSessionsService {
    String SESSIONS_ENDPOINT_URL = "sessions";

    String PERSISTENCE_SEGMENT_URL = "persistence";
    
    void updateSession(String sessionId, DCSessionUpdateRequest request) throws DBException;

    boolean isSessionPersisted(String sessionId) throws DBException;
}
