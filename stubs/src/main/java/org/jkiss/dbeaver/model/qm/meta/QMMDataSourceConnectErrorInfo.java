// Stand-in for the host platform's QMMDataSourceConnectErrorInfo: only the members this project uses.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * A failed attempt to connect to a data source.
 */
public class QMMDataSourceConnectErrorInfo extends QMMObject {

    private final String containerId;
    private final String errorMessage;

    public QMMDataSourceConnectErrorInfo(long objectId, long openTime, String containerId, String errorMessage) {
        super(objectId, openTime);
        this.containerId = containerId;
        this.errorMessage = errorMessage;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
