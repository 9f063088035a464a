// Stand-in for the host platform's DBPDataSource: only the members this project uses.
package org.jkiss.dbeaver.model;

/**
 * A connected database.
 */
public interface DBPDataSource {

    String getName();
}
