// Stand-in for the host platform's DBRuntimeException: only the members this project uses.
package org.jkiss.dbeaver;

public class DBRuntimeException extends RuntimeException {

    public DBRuntimeException(String message) {
        super(message);
    }
}
