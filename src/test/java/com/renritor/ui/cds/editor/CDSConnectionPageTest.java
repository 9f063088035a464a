package com.renritor.ui.cds.editor;

import com.renritor.model.cds.CDSProvider;
import com.renritor.model.cds.registry.CDSProviderRegistry;

import example.CDSPageExample;
import example.CDSPageExample.FederatedProject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CDSConnectionPageTest {

    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    /** Opens the page on the federated database as the host's connection dialog does. */
    private CDSConfigEditPanel openPage(FederatedProject project) {
        CDSConnectionPage page = new CDSConnectionPage();
        page.setSite(CDSPageExample.createSite(project));
        page.createControl(shell);
        page.loadSettings();
        return findPanel((Composite) page.getControl());
    }

    private static CDSConfigEditPanel findPanel(Composite composite) {
        for (Control child : composite.getChildren()) {
            if (child instanceof CDSConfigEditPanel panel) {
                return panel;
            }
        }
        throw new IllegalStateException("The page holds no config panel");
    }

    @Test
    void theConfigurationIsEditedSavedLoadedBackAndExported(@TempDir Path folder) throws Exception {
        FederatedProject project = CDSPageExample.createProject();
        CDSConfigEditPanel panel = openPage(project);
        assertTrue(panel.addDatabase(project.project().getDataSourceRegistry().getDataSource("sales-db")));
        CDSTreeSchemaElement schema = (CDSTreeSchemaElement) CDSTreeElementsTest.fetch(panel.getDataSourceElements().get(0)).get(0);
        CDSTreeElementsTest.fetch(schema);
        schema.setTableEnabled("customers", false);
        panel.saveSettings(project.federatedDatabase());

        CDSConfigEditPanel reopened = openPage(project);
        assertEquals("sales-db", reopened.getCdsExtension().getDataSources().get(0).getDataSourceId());
        assertEquals(java.util.List.of("orders"), reopened.getCdsExtension().getDataSources().get(0).getSchemas().get(0).getTables());

        CDSProvider provider = CDSProviderRegistry.getInstance().getProvider("calcite").getInstance();
        provider.exportSchema(project.project(), reopened.getCdsExtension(), provider.getSupportedExportFormats()[0], folder);
        String model = Files.readString(folder.resolve("model.json"));
        assertTrue(model.contains("\"name\": \"sales\""));
        assertTrue(model.contains("\"dataSourceName\": \"Sales\""));
        assertTrue(model.contains("\"orders\"") && !model.contains("customers"));
    }
}
