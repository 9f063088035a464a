// Stand-in for the host platform's RCPProject: only the members this project uses.
package org.jkiss.dbeaver.model.rcp;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;

/**
 * A project of the desktop workspace and its connections.
 */
public class RCPProject {

    private final String name;
    private final DBPDataSourceRegistry dataSourceRegistry;

    public RCPProject(String name, DBPDataSourceRegistry dataSourceRegistry) {
        this.name = name;
        this.dataSourceRegistry = dataSourceRegistry;
    }

    public String getName() {
        return name;
    }

    public DBPDataSourceRegistry getDataSourceRegistry() {
        return dataSourceRegistry;
    }
}
