/*
 * Represents one schema node of the CDS tree and edits which of its tables the configuration
 * includes. fetchDeferredChildren loads the schema's available entities in a background job, hands
 * them to the collector as name-sorted CDSTreeTableElement leaves and remembers their names. The
 * table methods work on the config schema's table collection: null means every table is enabled,
 * and a collection lists the enabled tables by name. The remembered names let a null collection be
 * expanded into an explicit list.
 */
package com.renritor.ui.cds.editor;

import com.renritor.model.cds.CDSUtils;
import com.renritor.model.cds.config.CDSConfigSchema;
import com.renritor.ui.cds.CDSUIMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class CDSTreeSchemaElement implements IDeferredWorkbenchAdapter {

    private final CDSConfigSchema configSchema;
    private final DBSObjectContainer tableContainer;

    /**
     * Replaced as a whole by the background fetch and read from the UI thread. It keeps load order
     * and is empty until loaded.
     */
    private volatile List<String> tableNames = List.of();

    public CDSTreeSchemaElement(CDSConfigSchema configSchema, DBSObjectContainer tableContainer) {
        this.configSchema = configSchema;
        this.tableContainer = tableContainer;
    }

    public CDSConfigSchema getConfigSchema() {
        return configSchema;
    }

    @Override
    public void fetchDeferredChildren(Object parent, IElementCollector collector, IProgressMonitor monitor) {
        try {
            List<String> loadedTableNames = new ArrayList<>();
            List<CDSTreeTableElement> tableElements = new ArrayList<>();
            for (DBSEntity entity : CDSUtils.getAvailableEntities(new DefaultProgressMonitor(monitor), tableContainer)) {
                loadedTableNames.add(entity.getName());
                tableElements.add(new CDSTreeTableElement(this, entity));
            }
            // Only the tree elements are sorted; the stored names keep their load order.
            tableElements.sort(Comparator.comparing(o -> o.table().getName()));
            tableNames = loadedTableNames;
            collector.add(tableElements.toArray(), monitor);
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                CDSUIMessages.cds_tree_error_loading_nodes_title,
                NLS.bind(CDSUIMessages.cds_tree_schema_loading_tables_error_message, tableContainer.getName()),
                e
            );
        }
    }

    /**
     * Disabling a table while all are enabled (the collection is null) first copies every loaded
     * name into an explicit list, then removes that table. For example, with loaded [A, B, C],
     * disabling B leaves [A, C]. If nothing has loaded yet, the copy is empty and no table stays
     * enabled. Enabling while the collection is null does nothing, since every table is already
     * enabled.
     */
    public void setTableEnabled(String tableName, boolean enabled) {
        Collection<String> tables = configSchema.getTables();
        if (tables == null) {
            if (enabled) {
                return;
            }
            tables = new ArrayList<>(tableNames);
            configSchema.setTables(tables);
        }
        if (enabled) {
            // The isTableEnabled check keeps a name from being added twice.
            if (!configSchema.isTableEnabled(tableName)) {
                tables.add(tableName);
            }
        } else {
            // Removes every copy of the name, not just the first.
            tables.removeIf(table -> table.equals(tableName));
        }
    }

    public boolean areAllTablesEnabled() {
        var tables = configSchema.getTables();
        // A null collection means all tables are enabled. Otherwise every loaded name must appear
        // in the list, so a list on an unloaded schema never counts; for example, [A, B] against
        // loaded [A, B, C] gives false.
        return tables == null || !tableNames.isEmpty() && tables.containsAll(tableNames);
    }

    public boolean areAllTablesDisabled() {
        var tables = configSchema.getTables();
        // An empty list means all tables are disabled, even before loading. Otherwise no loaded
        // name may appear in the list.
        return tables != null && (
            tables.isEmpty() || !tableNames.isEmpty() && Collections.disjoint(tables, tableNames)
        );
    }

    public void setAllTablesEnabled(boolean enabled) {
        // Enabling all resets the collection to null, which includes every table; disabling all
        // stores an empty list.
        configSchema.setTables(enabled ? null : new ArrayList<>());
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public ISchedulingRule getRule(Object object) {
        return null;
    }

    @Override
    public Object[] getChildren(Object o) {
        return new Object[0];
    }

    @Override
    public ImageDescriptor getImageDescriptor(Object object) {
        return null;
    }

    @Override
    public String getLabel(Object o) {
        // The label is whatever the config schema's toString produces.
        return configSchema.toString();
    }

    @Override
    public Object getParent(Object o) {
        return null;
    }
}
