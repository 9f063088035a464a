package com.renritor.model.cds.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/**
 * A database added to a federated database: its connection, the catalog its schemas come from,
 * and how each schema is shown.
 */
public class CDSConfigDataSource {

    private final String dataSourceId;
    private CDSConfigCatalog catalog;
    private final List<CDSConfigSchema> schemas = new ArrayList<>();

    public CDSConfigDataSource(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public CDSConfigCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(CDSConfigCatalog catalog) {
        this.catalog = catalog;
    }

    public List<CDSConfigSchema> getSchemas() {
        return schemas;
    }

    /**
     * The configuration of a schema (null: of the database itself, which holds its tables
     * directly). A new one is enabled, with all tables, under the schema's name (the connection's
     * for null), numbered where the federated database already uses that name: "sales",
     * "sales_2", ...
     */
    public CDSConfigSchema getOrCreateSchema(Collection<CDSConfigDataSource> allDataSources, DBPDataSourceContainer container, DBSObjectContainer schema) {
        String sourceName = schema == null ? null : schema.getName();
        for (CDSConfigSchema configSchema : schemas) {
            if (Objects.equals(configSchema.getSourceName(), sourceName)) {
                return configSchema;
            }
        }
        String baseName = sourceName == null ? container.getName() : sourceName;
        String targetName = baseName;
        for (int number = 2; isTargetNameInUse(allDataSources, targetName, null); number++) {
            targetName = baseName + "_" + number;
        }
        CDSConfigSchema configSchema = new CDSConfigSchema(sourceName, targetName);
        schemas.add(configSchema);
        return configSchema;
    }

    /** Whether a schema other than the given one already has this target name, in any letter case. */
    public static boolean isTargetNameInUse(Collection<CDSConfigDataSource> allDataSources, String targetName, CDSConfigSchema except) {
        return allDataSources.stream().flatMap(dataSource -> dataSource.getSchemas().stream())
            .anyMatch(schema -> schema != except && schema.getTargetName().equalsIgnoreCase(targetName));
    }
}
