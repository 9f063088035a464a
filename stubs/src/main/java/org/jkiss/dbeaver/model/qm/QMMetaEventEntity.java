// Stand-in for the host platform's QMMetaEventEntity: only the members this project uses.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.qm.meta.QMMObject;

/**
 * A stored event: its id and the time it was saved.
 */
public class QMMetaEventEntity extends QMMetaEvent {

    private final long id;
    private final long eventTime;

    public QMMetaEventEntity(long id, long eventTime, QMMObject object, Action action, String sessionId) {
        super(object, action, sessionId);
        this.id = id;
        this.eventTime = eventTime;
    }

    public long getId() {
        return id;
    }

    public long getEventTime() {
        return eventTime;
    }
}
