package com.renritor.model.cds.config;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.utils.GsonUtils;

/**
 * The configuration of a federated database: the databases it joins. It is kept as JSON in a
 * provider property of the federated database's connection.
 */
public class CDSDataSourceExtension {

    public static final String CONFIGURATION_PROPERTY = "cds-configuration";

    private static final Gson gson = GsonUtils.gsonBuilder().create();

    private final List<CDSConfigDataSource> dataSources = new ArrayList<>();

    public List<CDSConfigDataSource> getDataSources() {
        return dataSources;
    }

    /** The added database with this connection id, or null. */
    public CDSConfigDataSource getDataSource(String dataSourceId) {
        return dataSources.stream().filter(dataSource -> dataSource.getDataSourceId().equals(dataSourceId)).findFirst().orElse(null);
    }

    public CDSConfigDataSource addDataSource(String dataSourceId) {
        CDSConfigDataSource dataSource = new CDSConfigDataSource(dataSourceId);
        dataSources.add(dataSource);
        return dataSource;
    }

    public void removeDataSource(String dataSourceId) {
        dataSources.removeIf(dataSource -> dataSource.getDataSourceId().equals(dataSourceId));
    }

    /** The configuration kept in the connection; an empty one for a new connection or one without it. */
    public static CDSDataSourceExtension read(DBPDataSourceContainer container) {
        String json = container == null ? null : container.getConnectionConfiguration().getProviderProperty(CONFIGURATION_PROPERTY);
        return json == null ? new CDSDataSourceExtension() : gson.fromJson(json, CDSDataSourceExtension.class);
    }

    public void write(DBPDataSourceContainer container) {
        container.getConnectionConfiguration().setProviderProperty(CONFIGURATION_PROPERTY, gson.toJson(this));
    }
}
