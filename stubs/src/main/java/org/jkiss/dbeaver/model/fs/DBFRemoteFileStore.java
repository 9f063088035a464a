// Stand-in for the host platform's DBFRemoteFileStore: only the members this project uses.
package org.jkiss.dbeaver.model.fs;

/**
 * A file store whose files live on a server.
 */
public interface DBFRemoteFileStore {
}
