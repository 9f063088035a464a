package com.renritor.model.qm;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMMetaEvent;

/**
 * Takes the query-manager events of a session for storage.
 */
public interface QMEventManager {

    void saveEvents(List<QMMetaEvent> events) throws DBException;
}
