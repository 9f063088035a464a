/*
 * Builds the JSON model by walking each configured data source and its schemas and looking each
 * connection up in the project's registry. It adds one object per enabled schema and skips
 * disabled ones, so two sources with three schemas, one disabled, give two entries. The model is
 * then pretty-printed with a version into the output folder.
 */
package com.renritor.model.cds;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renritor.model.cds.config.CDSConfigDataSource;
import com.renritor.model.cds.config.CDSConfigSchema;
import com.renritor.model.cds.config.CDSDataSourceExtension;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.utils.GsonUtils;

/**
 * Federated databases run by Apache Calcite. The configuration goes out as a JSON model: one
 * schema for each enabled schema, under its target name, with the connection, catalog and schema
 * it comes from, and its enabled tables (all when none are listed).
 */
public class CDSCalciteProvider implements CDSProvider {

    public static final String PROVIDER_ID = "calcite";
    /**
     * This is the only format offered, and exportSchema writes to its file name.
     */
    public static final ExportFormat JSON_MODEL = new ExportFormat("json", "JSON model", "model.json");

    @Override
    public ExportFormat[] getSupportedExportFormats() {
        return new ExportFormat[] {JSON_MODEL};
    }

    @Override
    public void exportSchema(RCPProject project, CDSDataSourceExtension cdsExtension, ExportFormat format, Path outputFolder) throws DBException {
        JsonArray schemas = new JsonArray();
        for (CDSConfigDataSource dataSource : cdsExtension.getDataSources()) {
            // An id missing from the registry gives null here; its schemas are still written, with
            // a null dataSourceName.
            DBPDataSourceContainer container = project.getDataSourceRegistry().getDataSource(dataSource.getDataSourceId());
            for (CDSConfigSchema schema : dataSource.getSchemas()) {
                if (schema.isDisabled()) {
                    continue;
                }
                JsonObject json = new JsonObject();
                json.addProperty("name", schema.getTargetName());
                json.addProperty("dataSource", dataSource.getDataSourceId());
                json.addProperty("dataSourceName", container == null ? null : container.getName());
                // A data source without a catalog passes null as the catalog value.
                json.addProperty("catalog", dataSource.getCatalog() == null ? null : dataSource.getCatalog().getSourceName());
                json.addProperty("schema", schema.getSourceName());
                // A null list leaves out the tables key, while an empty list is written as an
                // empty array.
                if (schema.getTables() != null) {
                    JsonArray tables = new JsonArray();
                    schema.getTables().forEach(tables::add);
                    json.add("tables", tables);
                }
                schemas.add(json);
            }
        }
        JsonObject model = new JsonObject();
        model.addProperty("version", "1.0");
        model.add("schemas", schemas);
        Path file = outputFolder.resolve(format.fileName());
        try {
            // Missing parent folders are created first; Files.writeString then overwrites any
            // existing file.
            Files.createDirectories(outputFolder);
            Files.writeString(file, GsonUtils.gsonBuilder().setPrettyPrinting().create().toJson(model), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An IOException from either step is rethrown as a DBException that names the target
            // file.
            throw new DBException("Cannot write " + file, e);
        }
    }
}
