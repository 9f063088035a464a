/*
 * Declares the query-manager service: opening and closing sessions, reading query history through
 * cursors, keeping per-session query filter values and smart-completion history, and recording
 * data-source connect errors. It also extends DBInternalDatabaseInformationProvider, and ping
 * answers with a String.
 */
package com.renritor.model.qm;

import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBInternalDatabaseInformationProvider;
import org.jkiss.dbeaver.model.qm.QMEventCursor;
import org.jkiss.dbeaver.model.qm.QMQueryFilter;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem;
import org.jkiss.dbeaver.model.qm.filters.QMAdminCursorFilter;
import org.jkiss.dbeaver.model.qm.filters.QMCursorFilter;
import org.jkiss.dbeaver.model.qm.meta.QMMDataSourceConnectErrorInfo;

/**
 * The query manager: sessions, the query history and its cursors, result filters, smart
 * completion history and data-source connect errors.
 */
public interface QMService extends DBInternalDatabaseInformationProvider {

    String openSession(QMSessionInfo sessionInfo) throws DBException;

    /** Ends a session; never fails. */
    void closeSession(String appSessionId);

    /**
     * The three history cursors differ by filter type: this user cursor takes a QMCursorFilter,
     * while the admin and supervisor cursors below take a QMAdminCursorFilter.
     */
    QMEventCursor getQueryHistoryCursor(QMCursorFilter cursorFilter) throws DBException;

    QMEventCursor getAdminQueryHistoryCursor(QMAdminCursorFilter cursorFilter) throws DBException;

    QMEventCursor getSupervisorQueryHistoryCursor(QMAdminCursorFilter cursorFilter) throws DBException;

    /**
     * Filter history is looked up by session id and query text; the save, delete and use methods
     * below each take the same session id with one QMQueryFilter.
     */
    Collection<QMQueryFilter> getQueryFilterHistory(String sessionId, String query) throws DBException;

    void saveQueryFilterValue(String sessionId, QMQueryFilter queryFilter) throws DBException;

    void deleteQueryFilterValue(String sessionId, QMQueryFilter queryFilter) throws DBException;

    void useQueryFilter(String sessionId, QMQueryFilter queryFilter) throws DBException;

    /**
     * History is read for one data source, logical data-source name, catalog and schema, with an
     * int maxCount; the save method below takes the same keys plus the natural-language text and
     * its SQL text.
     */
    List<QMTranslationHistoryItem> readSmartCompletionHistory(String sessionId, String dataSourceId, String logicalDataSourceName,
                                                              String currentCatalog, String currentSchema, int maxCount) throws DBException;

    void saveSmartCompletionHistory(String sessionId, String dataSourceId, String logicalDataSourceName,
                                    String currentCatalog, String currentSchema, String naturalText, String sqlText) throws DBException;

    void saveDataSourceConnectError(String sessionId, QMMDataSourceConnectErrorInfo dataSourceInfo) throws DBException;

    String ping() throws DBException;
}
