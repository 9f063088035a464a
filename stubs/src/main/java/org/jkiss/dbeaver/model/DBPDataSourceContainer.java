// Stand-in for the host platform's DBPDataSourceContainer: only the members this project uses.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A connection of a project: its settings, and the database once connected.
 */
public interface DBPDataSourceContainer {

    String getId();

    String getName();

    DBPDriver getDriver();

    DBPConnectionConfiguration getConnectionConfiguration();

    boolean isConnected();

    boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException;

    /** The database, or null while not connected. */
    DBPDataSource getDataSource();
}
