/*
 * Represents one database of a CDS configuration as a root node of the CDS tree, and loads its
 * schemas lazily in a background job. fetchDeferredChildren connects the data source if needed and
 * lists its available schemas. It pairs each schema with its configuration entry and hands the
 * resulting CDSTreeSchemaElement nodes to the collector. The loaded list is also kept so the
 * enable-all and disable-all schema actions can read and change each schema's disabled flag; until
 * the fetch finishes, those methods see an empty list.
 */
package com.renritor.ui.cds.editor;

import com.renritor.model.cds.CDSUtils;
import com.renritor.model.cds.config.CDSConfigCatalog;
import com.renritor.model.cds.config.CDSConfigDataSource;
import com.renritor.model.cds.config.CDSDataSourceExtension;
import com.renritor.ui.cds.CDSUIMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.DBeaverIcons;

public class CDSTreeDataSourceElement implements IDeferredWorkbenchAdapter {
    private static final Log log = Log.getLog(CDSTreeDataSourceElement.class);

    private final CDSDataSourceExtension cdsDataSource;
    private final CDSConfigDataSource configDataSource;
    /**
     * Resolved once from the registry by the configured id. It is null when the registry has no
     * such data source; the node then shows the raw id and loads no children.
     */
    private final DBPDataSourceContainer dsContainer;

    /**
     * Written by the background fetch and read from the UI thread, hence volatile. It is replaced
     * as a whole and never changed in place.
     */
    private volatile List<CDSTreeSchemaElement> schemas = List.of();

    public CDSTreeDataSourceElement(DBPDataSourceRegistry registry, CDSDataSourceExtension cdsDataSource, CDSConfigDataSource configDataSource) {
        this.cdsDataSource = cdsDataSource;
        this.configDataSource = configDataSource;
        this.dsContainer = registry.getDataSource(configDataSource.getDataSourceId());
    }

    public CDSConfigDataSource getConfigDataSource() {
        return configDataSource;
    }

    @Override
    public void fetchDeferredChildren(Object parent, IElementCollector collector, IProgressMonitor monitor) {
        if (dsContainer == null) {
            return;
        }
        // Wraps the job's monitor so the connect and metadata calls report progress to it.
        DefaultProgressMonitor dbrMonitor = new DefaultProgressMonitor(monitor);
        if (!dsContainer.isConnected()) {
            try {
                monitor.subTask(CDSUIMessages.cds_tree_data_source_connect_database_task);
                // A failed connection only shows an error. Execution falls through to the
                // data-source check below, which stops the load if no data source is available.
                dsContainer.connect(dbrMonitor, true, true);
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError(
                    CDSUIMessages.cds_tree_data_source_connection_error_title,
                    NLS.bind(CDSUIMessages.cds_tree_data_source_connection_error_message, dsContainer.getName()),
                    e
                );
            }
        }
        DBPDataSource dataSource = dsContainer.getDataSource();
        if (dataSource == null) {
            return;
        }
        // The configuration is looked up again in the extension by container id, and that result
        // is what the schemas are linked to.
        CDSConfigDataSource dsConfig = cdsDataSource.getDataSource(dsContainer.getId());
        if (dsConfig == null) {
            log.error("DS '" + dsContainer.getId() + "' config not found");
            return;
        }
        try {
            monitor.subTask(CDSUIMessages.cds_tree_data_source_read_schemas_task);
            CDSConfigCatalog catalog = dsConfig.getCatalog();
            List<CDSTreeSchemaElement> addedSchemas = new ArrayList<>();
            // Passes the configured catalog's source name, or null when no catalog is configured.
            for (DBSObjectContainer schema : CDSUtils.getAvailableSchemas(
                dbrMonitor,
                dataSource,
                catalog == null ? null : catalog.getSourceName()
            )) {
                // Each listed schema is paired with the config entry that getOrCreateSchema
                // returns for it.
                addedSchemas.add(new CDSTreeSchemaElement(
                    dsConfig.getOrCreateSchema(cdsDataSource.getDataSources(), dsContainer, schema),
                    schema
                ));
            }
            // For databases without schemas: if the listing is empty and the data source itself
            // holds tables, one node with a null schema stands for the whole data source.
            if (addedSchemas.isEmpty() && dataSource instanceof DBSObjectContainer tableContainer) {
                addedSchemas.add(new CDSTreeSchemaElement(
                    dsConfig.getOrCreateSchema(cdsDataSource.getDataSources(), dsContainer, null),
                    tableContainer
                ));
            }
            // Stored before the collector call, so the schema actions see the list as soon as the
            // nodes appear.
            schemas = addedSchemas;
            if (!addedSchemas.isEmpty()) {
                collector.add(addedSchemas.toArray(), monitor);
            }
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                CDSUIMessages.cds_tree_error_loading_nodes_title,
                NLS.bind(CDSUIMessages.cds_tree_data_source_loading_schemas_error_message, dataSource.getName()),
                e
            );
        }
    }

    public boolean hasSchemas() {
        return !schemas.isEmpty();
    }

    public boolean areAllSchemasEnabled() {
        // Both checks are false when nothing has been loaded, so an unloaded node counts as
        // neither all-enabled nor all-disabled. With three schemas of which one is disabled, both
        // are also false.
        return hasSchemas() && schemas.stream().noneMatch(schema -> schema.getConfigSchema().isDisabled());
    }

    public boolean areAllSchemasDisabled() {
        return hasSchemas() && schemas.stream().allMatch(schema -> schema.getConfigSchema().isDisabled());
    }

    /**
     * Affects only schemas already fetched; before loading it does nothing.
     */
    public void setAllSchemasEnabled(boolean enabled) {
        for (CDSTreeSchemaElement schema : schemas) {
            schema.getConfigSchema().setDisabled(!enabled);
        }
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public ISchedulingRule getRule(Object object) {
        // Returns no scheduling rule, so fetch jobs for different nodes are not serialized against
        // each other.
        return null;
    }

    @Override
    public Object[] getChildren(Object o) {
        // Children arrive only through fetchDeferredChildren; this synchronous form returns none.
        return new Object[0];
    }

    @Override
    public ImageDescriptor getImageDescriptor(Object object) {
        // The icon comes from the driver of the resolved container; without a container there is
        // no icon.
        return dsContainer == null ? null : DBeaverIcons.getImageDescriptor(dsContainer.getDriver().getIcon());
    }

    @Override
    public String getLabel(Object o) {
        return dsContainer == null ? configDataSource.getDataSourceId() : dsContainer.getName();
    }

    @Override
    public Object getParent(Object o) {
        return null;
    }
}
