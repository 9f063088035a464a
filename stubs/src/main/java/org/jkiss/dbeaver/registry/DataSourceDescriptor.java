// Stand-in for the host platform's DataSourceDescriptor: only the members this project uses.
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

/**
 * A connection of a project; connecting opens the database it was made for.
 */
public class DataSourceDescriptor implements DBPDataSourceContainer {

    private final String id;
    private final String name;
    private final DBPDriver driver;
    private final DBPDataSource database;
    private final DBPConnectionConfiguration connectionConfiguration = new DBPConnectionConfiguration();
    private volatile boolean connected;
    private boolean sharedCredentials;

    public DataSourceDescriptor(String id, String name, DBPDriver driver, DBPDataSource database) {
        this.id = id;
        this.name = name;
        this.driver = driver;
        this.database = database;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPDriver getDriver() {
        return driver;
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    @Override
    public boolean isSharedCredentials() {
        return sharedCredentials;
    }

    public void setSharedCredentials(boolean sharedCredentials) {
        this.sharedCredentials = sharedCredentials;
    }

    @Override
    public String getOrigin() {
        return "local";
    }

    /** The credentials of this stand-in stay in its connection settings. */
    @Override
    public void resolveSecrets(DBSSecretController secretController) {
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Connecting here opens nothing and ignores the monitor and both flags: it succeeds only when
     * a database object was passed in. DBeaver instead opens a real connection through the driver.
     */
    @Override
    public boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) {
        connected = database != null;
        return connected;
    }

    @Override
    public DBPDataSource getDataSource() {
        return connected ? database : null;
    }
}
