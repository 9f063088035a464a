// Stand-in for the host platform's DBPDataSourceRegistry: only the members this project uses.
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

/**
 * The connections of a project.
 */
public interface DBPDataSourceRegistry {

    List<DBPDataSourceContainer> getDataSources();

    /** The connection with this id, or null. */
    DBPDataSourceContainer getDataSource(String id);
}
