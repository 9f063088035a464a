// Stand-in for the host platform's QMMetaEvent: only the members this project uses.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.qm.meta.QMMObject;

/**
 * Something that happened to a query-manager object in a session.
 */
public class QMMetaEvent {

    public enum Action {
        BEGIN,
        END,
        UPDATE
    }

    private final QMMObject object;
    private final Action action;
    private final String sessionId;

    public QMMetaEvent(QMMObject object, Action action, String sessionId) {
        this.object = object;
        this.action = action;
        this.sessionId = sessionId;
    }

    public QMMObject getObject() {
        return object;
    }

    public Action getAction() {
        return action;
    }

    public String getSessionId() {
        return sessionId;
    }
}
