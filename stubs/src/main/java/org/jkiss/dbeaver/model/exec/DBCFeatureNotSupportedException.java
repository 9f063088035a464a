// Stand-in for the host platform's DBCFeatureNotSupportedException: only the members this project uses.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCFeatureNotSupportedException extends DBException {

    public DBCFeatureNotSupportedException() {
        super("Feature not supported");
    }

    public DBCFeatureNotSupportedException(String message) {
        super(message);
    }
}
