// Stand-in for the host platform's QMMConnectionInfo: only the members this project uses.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * A connection to a data source, and the transaction running in it.
 */
public class QMMConnectionInfo extends QMMObject {

    private final String containerId;
    private final String containerName;
    private QMMTransactionInfo transaction;

    public QMMConnectionInfo(long objectId, long openTime, String containerId, String containerName) {
        super(objectId, openTime);
        this.containerId = containerId;
        this.containerName = containerName;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public QMMTransactionInfo getTransaction() {
        return transaction;
    }

    public void setTransaction(QMMTransactionInfo transaction) {
        this.transaction = transaction;
    }
}
