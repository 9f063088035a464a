// Stand-in for the host platform's QMMTransactionInfo: only the members this project uses.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * A transaction of a connection.
 */
public class QMMTransactionInfo extends QMMObject {

    private QMMConnectionInfo connection;
    private final boolean committed;

    public QMMTransactionInfo(long objectId, long openTime, QMMConnectionInfo connection, boolean committed) {
        super(objectId, openTime);
        this.connection = connection;
        this.committed = committed;
    }

    public QMMConnectionInfo getConnection() {
        return connection;
    }

    public void setConnection(QMMConnectionInfo connection) {
        this.connection = connection;
    }

    public boolean isCommitted() {
        return committed;
    }
}
