/*
 * Serves query-manager events from a list that was already fetched, handing them out one at a time
 * in list order. A single position field is shared by hasNextEvent and nextEvent, so callers must
 * check hasNextEvent before each nextEvent. The server's total count is kept apart from the list
 * for reporting.
 */
package com.renritor.remote.client.qm;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMMetaEventEntity;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class RemoteQMCursor implements QMEventCursor {
    private final List<QMMetaEventEntity> qmEvents;
    /**
     * This is the total reported by the server. getTotalSize uses it rather than qmEvents.size();
     * hasNextEvent also stops after the last delivered event.
     */
    private final long cursorSize;
    /**
     * Index of the next event to return. It starts at zero and only nextEvent moves it forward.
     */
    private int position;

    public RemoteQMCursor(List<QMMetaEventEntity> qmEvents, long cursorSize) {
        this.qmEvents = qmEvents;
        this.cursorSize = cursorSize;
        this.position = 0;
    }

    @Override
    public long getTotalSize() {
        return cursorSize;
    }

    @Override
    public void scroll(int position, DBRProgressMonitor monitor) throws DBException {

    }

    @Override
    public boolean hasNextEvent(DBRProgressMonitor monitor) throws DBException {
        // Stops at whichever limit is smaller. For example, with 3 delivered events and a server
        // total of 10, this returns false once position reaches 3.
        return position < cursorSize && position < qmEvents.size();
    }

    @Override
    public QMMetaEventEntity nextEvent(DBRProgressMonitor monitor) throws DBException {
        // Does no bounds check of its own. Calling it after hasNextEvent returns false makes
        // List.get throw IndexOutOfBoundsException.
        return qmEvents.get(position++);
    }

    @Override
    public void close() {

    }
}
