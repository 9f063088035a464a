// Stand-in for the host platform's IDataSourceConnectionEditorSite: only the members this project uses.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.rcp.RCPProject;

/**
 * What a connection page knows of the dialog that shows it: the driver, the project and its
 * connections, and the connection being edited.
 */
public interface IDataSourceConnectionEditorSite {

    DBPDriver getDriver();

    RCPProject getProject();

    DBPDataSourceRegistry getDataSourceRegistry();

    /** The connection being edited; null for a new one. */
    DBPDataSourceContainer getActiveDataSource();
}
