/*
 * Exercises the connection page of a federated database and its config panel inside a real shell.
 * openPage builds the page with a site for the example project, creates its controls and loads its
 * settings. It then finds the panel among the page's children. Tests add databases directly or
 * through the chooser dialog, turn tables off, and save and reopen the settings. They also export
 * a model file through a provider and check the messages shown while a schema's target name is
 * edited. The shell is disposed after each test.
 */
package com.renritor.ui.cds.editor;

import com.renritor.model.cds.CDSProvider;
import com.renritor.model.cds.registry.CDSProviderRegistry;

import example.CDSPageExample;
import example.CDSPageExample.FederatedProject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ListDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CDSConnectionPageTest {

    /**
     * Each test instance gets its own shell on the default display, which is disposed after the
     * test.
     */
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
        // Settings are loaded after the controls exist, so a reopened page shows what was saved
        // before.
        page.loadSettings();
        return findPanel((Composite) page.getControl());
    }

    /**
     * Only direct children are searched, so a panel nested deeper is not found.
     */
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
        // The data source's first child is a schema, and fetching the schema loads its tables.
        CDSTreeSchemaElement schema = (CDSTreeSchemaElement) CDSTreeElementsTest.fetch(panel.getDataSourceElements().get(0)).get(0);
        CDSTreeElementsTest.fetch(schema);
        // With customers turned off, orders is the only table that gets saved.
        schema.setTableEnabled("customers", false);
        panel.saveSettings(project.federatedDatabase());

        // A new page on the same project reads back the saved configuration.
        CDSConfigEditPanel reopened = openPage(project);
        assertEquals("sales-db", reopened.getCdsExtension().getDataSources().get(0).getDataSourceId());
        assertEquals(java.util.List.of("orders"), reopened.getCdsExtension().getDataSources().get(0).getSchemas().get(0).getTables());

        CDSProvider provider = CDSProviderRegistry.getInstance().getProvider("calcite").getInstance();
        // Exports with the first format the provider supports into the temporary folder, where
        // model.json is then read.
        provider.exportSchema(project.project(), reopened.getCdsExtension(), provider.getSupportedExportFormats()[0], folder);
        String model = Files.readString(folder.resolve("model.json"));
        assertTrue(model.contains("\"name\": \"sales\""));
        assertTrue(model.contains("\"dataSourceName\": \"Sales\""));
        // orders is exported and customers appears nowhere in the model.
        assertTrue(model.contains("\"orders\"") && !model.contains("customers"));
    }

    @Test
    void aDatabaseIsAddedThroughTheChooser() {
        CDSConfigEditPanel panel = openPage(CDSPageExample.createProject());
        Display display = shell.getDisplay();
        List<String> listed = new ArrayList<>();
        // Answers the chooser once it is open: lists its connections, picks Stock and presses OK
        display.asyncExec(() -> {
            // The chooser is found through the data of the open shells: the first one holding a
            // ListDialog.
            ListDialog dialog = (ListDialog) Arrays.stream(display.getShells()).map(Shell::getData)
                .filter(ListDialog.class::isInstance).findFirst().orElseThrow();
            Table table = dialog.getTableViewer().getTable();
            Arrays.stream(table.getItems()).map(TableItem::getText).forEach(listed::add);
            // Row 1 is Stock in the order Sales, Stock, Federated.
            table.setSelection(1);
            dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
        });
        ((ToolBar) panel.getChildren()[0]).getItem(0).notifyListeners(SWT.Selection, new Event());
        // The chooser lists all three connections, including Federated.
        assertEquals(List.of("Sales", "Stock", "Federated"), listed);
        assertEquals("stock-db", panel.getCdsExtension().getDataSources().get(0).getDataSourceId());
        // The tree, the panel's child 1, shows the added database by its name.
        assertEquals("Stock", ((Tree) panel.getChildren()[1]).getItem(0).getText());
    }

    @Test
    void targetNameMessagesShowAsWritten() {
        FederatedProject project = CDSPageExample.createProject();
        CDSConfigEditPanel panel = openPage(project);
        panel.addDatabase(project.project().getDataSourceRegistry().getDataSource("sales-db"));
        CDSTreeSchemaElement schema = (CDSTreeSchemaElement) CDSTreeElementsTest.fetch(panel.getDataSourceElements().get(0)).get(0);
        // The schema's target name is set to the same text that is typed later, so that text
        // counts as in use.
        schema.getConfigSchema().setTargetName("it's {sales}");
        Tree tree = (Tree) panel.getChildren()[1];
        // The inline editor is a Text child of the tree.
        Text editor = (Text) Arrays.stream(tree.getChildren()).filter(Text.class::isInstance).findFirst().orElseThrow();
        // The panel's child 2 is the label where validation messages appear.
        Label message = (Label) panel.getChildren()[2];
        // An empty name triggers its own message before the duplicate check is tried.
        editor.setText("");
        assertEquals("The target name can't be empty.", message.getText());
        editor.setText("it's {sales}");
        // The apostrophe and braces appear exactly as typed in the message.
        assertEquals("The target name it's {sales} is already in use.", message.getText());
    }
}
