// Stand-in for the host platform's DataSourceRegistry: only the members this project uses.
package org.jkiss.dbeaver.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;

/**
 * The connections of a project, kept in memory.
 */
public class DataSourceRegistry implements DBPDataSourceRegistry {

    private final List<DBPDataSourceContainer> dataSources = new CopyOnWriteArrayList<>();

    public void addDataSource(DBPDataSourceContainer dataSource) {
        dataSources.add(dataSource);
    }

    @Override
    public List<DBPDataSourceContainer> getDataSources() {
        return List.copyOf(dataSources);
    }

    @Override
    public DBPDataSourceContainer getDataSource(String id) {
        return dataSources.stream().filter(dataSource -> dataSource.getId().equals(id)).findFirst().orElse(null);
    }
}
