/*
 * Checks the federated-database editor's tree elements against the example project: a data-source
 * element whose deferred children are schema elements, and schema elements whose table switches
 * end up in their config schema's table list. The fetch helper runs a deferred element's child
 * fetch and gathers what it reports, so the tests can see children without a tree widget.
 */
package com.renritor.ui.cds.editor;

import com.renritor.model.cds.config.CDSConfigDataSource;
import com.renritor.model.cds.config.CDSDataSourceExtension;

import example.CDSPageExample;
import example.CDSPageExample.FederatedProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CDSTreeElementsTest {

    /** The children a deferred element hands its collector, as the tree's background fetch would. */
    static List<Object> fetch(IDeferredWorkbenchAdapter element) {
        List<Object> children = new ArrayList<>();
        // The element is passed as its own parent object, and the collector merges single and
        // array adds into one list in arrival order; the list is returned right after this call,
        // so every child must be reported before fetchDeferredChildren returns.
        element.fetchDeferredChildren(element, new IElementCollector() {
            @Override
            public void add(Object child, IProgressMonitor monitor) {
                children.add(child);
            }

            @Override
            public void add(Object[] added, IProgressMonitor monitor) {
                children.addAll(List.of(added));
            }

            @Override
            public void done() {
            }
        }, new NullProgressMonitor());
        return children;
    }

    private static CDSTreeDataSourceElement salesElement() {
        // Each call builds a new extension holding only the sales-db data source, so switches made
        // in one test stay out of the others.
        DBPDataSourceRegistry registry = CDSPageExample.createProject().project().getDataSourceRegistry();
        CDSDataSourceExtension extension = new CDSDataSourceExtension();
        CDSConfigDataSource sales = extension.addDataSource("sales-db");
        return new CDSTreeDataSourceElement(registry, extension, sales);
    }

    @Test
    void tableListRulesOfASchema() {
        CDSTreeSchemaElement schema = (CDSTreeSchemaElement) fetch(salesElement()).get(0);
        // Before the schema's tables are fetched it counts as all-enabled, and enabling a table
        // leaves the config table list null.
        assertTrue(schema.areAllTablesEnabled());
        schema.setTableEnabled("orders", true);
        assertNull(schema.getConfigSchema().getTables());

        // Once the tables are known, disabling customers turns the null list into an explicit list
        // of the tables still enabled, here just orders, so neither the all-enabled nor the
        // all-disabled check holds.
        fetch(schema);
        schema.setTableEnabled("customers", false);
        assertEquals(List.of("orders"), schema.getConfigSchema().getTables());
        assertFalse(schema.areAllTablesEnabled());
        assertFalse(schema.areAllTablesDisabled());
        schema.setTableEnabled("orders", false);
        assertTrue(schema.areAllTablesDisabled());

        schema.setAllTablesEnabled(false);
        schema.setTableEnabled("customers", true);
        // Enabling customers a second time still leaves a single entry.
        schema.setTableEnabled("customers", true);
        assertEquals(List.of("customers"), schema.getConfigSchema().getTables());
        schema.setAllTablesEnabled(true);
        assertTrue(schema.areAllTablesEnabled());
    }

    @Test
    void allSchemasChecksOfADataSource() {
        CDSTreeDataSourceElement dataSource = salesElement();
        // With no schema elements fetched yet, the data source reports neither all-enabled nor
        // all-disabled.
        assertFalse(dataSource.areAllSchemasEnabled());
        assertFalse(dataSource.areAllSchemasDisabled());

        List<Object> schemas = fetch(dataSource);
        assertEquals("sales", ((CDSTreeSchemaElement) schemas.get(0)).getConfigSchema().getTargetName());
        assertTrue(dataSource.areAllSchemasEnabled());
        dataSource.setAllSchemasEnabled(false);
        assertTrue(dataSource.areAllSchemasDisabled());
        assertFalse(dataSource.areAllSchemasEnabled());
    }

    @Test
    void aNewSchemaGetsATargetNameNoOtherSchemaUses() {
        FederatedProject project = CDSPageExample.createProject();
        CDSDataSourceExtension extension = new CDSDataSourceExtension();
        // Gives the sales-db schema the target name stock before stock-db's element is made.
        extension.addDataSource("sales-db").getOrCreateSchema(extension.getDataSources(),
            project.project().getDataSourceRegistry().getDataSource("sales-db"), null).setTargetName("stock");
        CDSTreeDataSourceElement stock = new CDSTreeDataSourceElement(project.project().getDataSourceRegistry(), extension,
            extension.addDataSource("stock-db"));
        // Because stock is already taken, the test expects stock-db's first schema to get stock_2.
        assertEquals("stock_2", ((CDSTreeSchemaElement) fetch(stock).get(0)).getConfigSchema().getTargetName());
    }
}
