// Stand-in for the host platform's QMEventCursor: only the members this project uses.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Reads stored events one after another.
 */
public interface QMEventCursor extends AutoCloseable {

    long getTotalSize();

    void scroll(int position, DBRProgressMonitor monitor) throws DBException;

    boolean hasNextEvent(DBRProgressMonitor monitor) throws DBException;

    QMMetaEventEntity nextEvent(DBRProgressMonitor monitor) throws DBException;

    @Override
    void close();
}
