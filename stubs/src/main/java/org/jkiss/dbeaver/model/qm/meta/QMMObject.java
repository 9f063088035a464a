// Stand-in for the host platform's QMMObject: only the members this project uses.
package org.jkiss.dbeaver.model.qm.meta;

/**
 * An object the query manager keeps track of: a connection, a transaction, a statement
 * execution or a failed connect.
 */
public abstract class QMMObject {

    private final long objectId;
    private final long openTime;

    protected QMMObject(long objectId, long openTime) {
        this.objectId = objectId;
        this.openTime = openTime;
    }

    public long getObjectId() {
        return objectId;
    }

    public long getOpenTime() {
        return openTime;
    }
}
