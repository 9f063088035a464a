// Stand-in for the host platform's QMMStatementExecuteInfo: only the members this project uses.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * One execution of a query in a connection, within its transaction if one runs.
 */
public class QMMStatementExecuteInfo extends QMMObject {

    private QMMConnectionInfo connection;
    private final String queryString;
    private final long rowCount;
    private final String errorMessage;

    public QMMStatementExecuteInfo(long objectId, long openTime, QMMConnectionInfo connection,
                                   String queryString, long rowCount, String errorMessage) {
        super(objectId, openTime);
        this.connection = connection;
        this.queryString = queryString;
        this.rowCount = rowCount;
        this.errorMessage = errorMessage;
    }

    public QMMConnectionInfo getConnection() {
        return connection;
    }

    public void setConnection(QMMConnectionInfo connection) {
        this.connection = connection;
    }

    public String getQueryString() {
        return queryString;
    }

    public long getRowCount() {
        return rowCount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
