// Stand-in for the host platform's DBPDataSourceContainer: only the members this project uses.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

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

    /** Whether the connection's credentials are shared by the project's users, not the user's own. */
    boolean isSharedCredentials();

    /** Where the connection comes from: "local" for one kept in the project. */
    String getOrigin();

    /** Reads the connection's credentials from the secret storage. */
    void resolveSecrets(DBSSecretController secretController) throws DBException;

    /** The database, or null while not connected. */
    DBPDataSource getDataSource();
}
