/*
 * Builds a panel for editing a federated database's configuration, held in a
 * CDSDataSourceExtension. The panel has a toolbar, a three-column check-box tree and a message
 * line. refreshTree rebuilds the whole tree from the extension after each load, add or remove.
 * Check boxes, context menu actions and the target-name cell editor change schema and table
 * settings in place, and then updateRows repaints only the affected rows. Until loadSettings runs,
 * the panel edits a new, empty extension, and saveSettings writes whichever extension is current.
 */
package com.renritor.ui.cds.editor;

import com.renritor.model.cds.config.CDSConfigDataSource;
import com.renritor.model.cds.config.CDSConfigSchema;
import com.renritor.model.cds.config.CDSDataSourceExtension;
import com.renritor.ui.cds.CDSUIMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Edits the configuration of a federated database: the databases it joins (added from the
 * project's connections), their schemas and tables, each enabled by its check box, and the target
 * name each schema goes under.
 */
public class CDSConfigEditPanel extends Composite {

    /** The driver parameter that makes a connection a federated database. */
    private static final String CDS_PROVIDER_PARAMETER = "cds-provider";

    /**
     * Used to check that a connection belongs to this project, to list the connections offered for
     * adding, and to build tree elements.
     */
    private final DBPDataSourceRegistry registry;
    private final CheckboxTreeViewer treeViewer;
    private final Label messageLabel;
    private final ToolItem removeItem;
    /**
     * Replaced by loadSettings, and every tree element is built around it. After a replacement the
     * tree must be rebuilt, which loadSettings does.
     */
    private CDSDataSourceExtension cdsExtension = new CDSDataSourceExtension();
    /**
     * Rebuilt by refreshTree from the extension's data sources. Stream.toList makes it
     * unmodifiable.
     */
    private List<CDSTreeDataSourceElement> dataSourceElements = List.of();

    public CDSConfigEditPanel(Composite parent, DBPDataSourceRegistry registry) {
        super(parent, SWT.NONE);
        this.registry = registry;
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(GridData.FILL_BOTH));

        // Children lay out in creation order in the one-column grid, so the toolbar sits above the
        // tree and the message label below it.
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        createToolItem(toolBar, CDSUIMessages.cds_config_edit_panel_add_database_action,
            CDSUIMessages.cds_config_edit_panel_add_database_tooltip, UIIcon.ADD, this::chooseDatabase);
        // Reads the selection when clicked; with no database row selected, removeDatabase gets
        // null and does nothing.
        removeItem = createToolItem(toolBar, CDSUIMessages.cds_config_edit_panel_remove_database_action,
            CDSUIMessages.cds_config_edit_panel_remove_database_tooltip, UIIcon.DELETE, () -> removeDatabase(getSelectedDataSource()));

        treeViewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        treeViewer.getTree().setHeaderVisible(true);
        treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        treeViewer.setContentProvider(new CDSTreeContentProvider(registry));
        // The name column has no title; its text comes from getName.
        createColumn("", 250, this::getName, null);
        // Source and target names are shown only on schema rows; every other row gets null text.
        createColumn(CDSUIMessages.cds_config_edit_panel_source_name_property, 150,
            element -> element instanceof CDSTreeSchemaElement schema ? schema.getConfigSchema().getSourceName() : null, null);
        createColumn(CDSUIMessages.cds_config_edit_panel_target_name_property, 150,
            element -> element instanceof CDSTreeSchemaElement schema ? schema.getConfigSchema().getTargetName() : null,
            new TargetNameEditingSupport());
        // Check and grey state are worked out from the model each time a row is painted.
        // Refreshing a row therefore re-reads the state instead of keeping what the viewer stored.
        treeViewer.setCheckStateProvider(new ICheckStateProvider() {
            @Override
            public boolean isChecked(Object element) {
                return CDSConfigEditPanel.isChecked(element);
            }

            @Override
            public boolean isGrayed(Object element) {
                return CDSConfigEditPanel.isGrayed(element);
            }
        });
        // The model changes first and the rows repaint after. Checking a database or schema
        // changes its children's checks and its parent's grey state.
        treeViewer.addCheckStateListener(event -> {
            setChecked(event.getElement(), event.getChecked());
            updateRows(event.getElement());
        });
        // Remove is enabled only while the first selected row is a database.
        treeViewer.addSelectionChangedListener(event -> removeItem.setEnabled(getSelectedDataSource() != null));
        removeItem.setEnabled(false);

        MenuManager menuManager = new MenuManager();
        // fillContextMenu rebuilds the items on each showing, so they match the current selection.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(this::fillContextMenu);
        treeViewer.getTree().setMenu(menuManager.createContextMenu(treeViewer.getTree()));

        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Must come last: refreshTree uses the tree, the message label and the remove item, and
        // all are assigned by this point.
        refreshTree();
    }

    public CDSDataSourceExtension getCdsExtension() {
        // Returns the live extension; loadSettings replaces it, so a reference taken before a load
        // goes stale.
        return cdsExtension;
    }

    /** The tree's databases, in the order they were added. */
    public List<CDSTreeDataSourceElement> getDataSourceElements() {
        return dataSourceElements;
    }

    /** Shows the configuration of the federated database's connection; an empty one for a new connection. */
    public void loadSettings(DBPDataSourceContainer dataSource) {
        // Tree elements hold the old extension, so the tree is rebuilt around the new one.
        cdsExtension = CDSDataSourceExtension.read(dataSource);
        refreshTree();
    }

    public void saveSettings(DBPDataSourceContainer dataSource) {
        // Writes the current extension, including all edits made in place through the tree.
        cdsExtension.write(dataSource);
    }

    /**
     * Adds a connection of the project, unless it belongs to another project, is a federated
     * database itself, or is added already; those are refused with a message. True when added.
     */
    public boolean addDatabase(DBPDataSourceContainer container) {
        // An identity check: the container must be the very instance this registry holds under its
        // id. A container with the same id from another registry, or none, is refused.
        if (registry.getDataSource(container.getId()) != container) {
            UIUtils.showMessageBox(getShell(), CDSUIMessages.cds_config_edit_panel_bad_project_title,
                NLS.bind(CDSUIMessages.cds_config_edit_panel_bad_project_message, container.getName()), SWT.ICON_ERROR);
            return false;
        }
        // The federated-database test comes first, so a federated connection gets that message
        // even when it was added already.
        String refusal = container.getDriver().getDriverParameter(CDS_PROVIDER_PARAMETER) != null
            ? CDSUIMessages.cds_config_edit_panel_nested_federated_database_message
            : cdsExtension.getDataSource(container.getId()) != null ? CDSUIMessages.cds_config_edit_panel_connection_already_added_message
            : null;
        if (refusal != null) {
            UIUtils.showMessageBox(getShell(), CDSUIMessages.cds_config_edit_panel_bad_connection_title,
                NLS.bind(refusal, container.getName()), SWT.ICON_ERROR);
            return false;
        }
        // Adding only records the id; refreshTree then builds the new database's element along
        // with all the others.
        cdsExtension.addDataSource(container.getId());
        refreshTree();
        return true;
    }

    /** Removes a database once the user confirms it; true when removed. */
    public boolean removeDatabase(CDSTreeDataSourceElement element) {
        // A null element returns false without a dialog, and cancelling the confirmation also
        // returns false.
        if (element == null || !MessageDialog.openConfirm(getShell(), CDSUIMessages.cds_config_edit_panel_remove_database_dialog_title,
            NLS.bind(CDSUIMessages.cds_config_edit_panel_remove_database_dialog_message, element.getLabel(element)))) {
            return false;
        }
        // Removed by data source id; the rebuilt tree no longer holds the old element.
        cdsExtension.removeDataSource(element.getConfigDataSource().getDataSourceId());
        refreshTree();
        return true;
    }

    /** Why a schema can't go under this target name, or null when it can. */
    public String validateTargetName(CDSConfigSchema schema, String targetName) {
        // isBlank also refuses names of only whitespace, such as "  ".
        if (targetName == null || targetName.isBlank()) {
            return CDSUIMessages.cds_config_edit_panel_target_schema_name_empty_error;
        }
        // The check covers every data source in the extension, not only the one that holds the
        // schema.
        if (CDSConfigDataSource.isTargetNameInUse(cdsExtension.getDataSources(), targetName, schema)) {
            return NLS.bind(CDSUIMessages.cds_config_edit_panel_target_schema_name_in_use_error, targetName);
        }
        return null;
    }

    private void chooseDatabase() {
        ListDialog dialog = new ListDialog(getShell());
        dialog.setContentProvider(ArrayContentProvider.getInstance());
        dialog.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((DBPDataSourceContainer) element).getName();
            }
        });
        dialog.setTitle(CDSUIMessages.cds_config_edit_panel_add_database_action);
        dialog.setMessage(CDSUIMessages.cds_config_edit_panel_add_database_tooltip);
        // Offers every connection of the registry, including federated ones and ones added
        // already; addDatabase refuses those with its messages.
        dialog.setInput(registry.getDataSources());
        // Only the first chosen item is used. Cancel, an empty choice or a non-connection item
        // adds nothing.
        if (dialog.open() == Window.OK && dialog.getResult().length > 0 && dialog.getResult()[0] instanceof DBPDataSourceContainer container) {
            addDatabase(container);
        }
    }

    private void refreshTree() {
        // One element per configured data source, in the extension's order.
        dataSourceElements = cdsExtension.getDataSources().stream()
            .map(dataSource -> new CDSTreeDataSourceElement(registry, cdsExtension, dataSource)).toList();
        treeViewer.setInput(dataSourceElements);
        // The hint appears only while no database is configured and is cleared otherwise.
        messageLabel.setText(dataSourceElements.isEmpty() ? CDSUIMessages.cds_config_edit_panel_empty_message : "");
        // The rebuilt input leaves no database row selected, so Remove is disabled until one is
        // selected again.
        removeItem.setEnabled(false);
    }

    /**
     * Updates the check, grey state and label of the element's row, its parent's and its
     * children's, without fetching any children again.
     */
    private void updateRows(Object element) {
        // Breadth-first scan over the tree items created so far: each visited item appends its
        // children to the list. When the element has no item, or is null, the scan ends without
        // updating anything.
        List<TreeItem> items = new ArrayList<>(List.of(treeViewer.getTree().getItems()));
        for (int i = 0; i < items.size(); i++) {
            TreeItem item = items.get(i);
            if (element != null && item.getData() == element) {
                List<Object> rows = new ArrayList<>(List.of(element));
                // Repaints one level up and one level down. For a table this means its schema but
                // not its database.
                if (item.getParentItem() != null) {
                    rows.add(item.getParentItem().getData());
                }
                for (TreeItem child : item.getItems()) {
                    // Items the viewer has not filled yet carry no data and are skipped.
                    if (child.getData() != null) {
                        rows.add(child.getData());
                    }
                }
                // Repainting re-reads labels and the check-state provider for each listed row.
                treeViewer.update(rows.toArray(), null);
                return;
            }
            items.addAll(List.of(item.getItems()));
        }
    }

    private void fillContextMenu(IMenuManager menu) {
        // Adding is always offered, whatever is selected.
        menu.add(createAction(CDSUIMessages.cds_config_edit_panel_add_database_action, true, this::chooseDatabase));
        CDSTreeDataSourceElement dataSource = getSelectedDataSource();
        if (dataSource != null) {
            menu.add(createAction(CDSUIMessages.cds_config_edit_panel_remove_database_action, true, () -> removeDatabase(dataSource)));
            // Enable-all applies only when the database has schemas and not all are enabled;
            // disable-all mirrors this for the disabled case.
            menu.add(createAction(CDSUIMessages.cds_config_edit_panel_enable_all_schemas_action,
                dataSource.hasSchemas() && !dataSource.areAllSchemasEnabled(), () -> dataSource.setAllSchemasEnabled(true)));
            menu.add(createAction(CDSUIMessages.cds_config_edit_panel_disable_all_schemas_action,
                dataSource.hasSchemas() && !dataSource.areAllSchemasDisabled(), () -> dataSource.setAllSchemasEnabled(false)));
        }
        // The first selected element is either a database or a schema, so the menu shows database
        // actions or table actions, never both.
        if (treeViewer.getStructuredSelection().getFirstElement() instanceof CDSTreeSchemaElement schema) {
            menu.add(createAction(CDSUIMessages.cds_config_edit_panel_enable_all_tables_action,
                !schema.areAllTablesEnabled(), () -> schema.setAllTablesEnabled(true)));
            menu.add(createAction(CDSUIMessages.cds_config_edit_panel_disable_all_tables_action,
                !schema.areAllTablesDisabled(), () -> schema.setAllTablesEnabled(false)));
        }
    }

    private Action createAction(String text, boolean enabled, Runnable run) {
        Action action = new Action(text) {
            @Override
            public void run() {
                run.run();
                // Repaints around the row the menu was built for. After a removal that element is
                // gone, so updateRows finds no row.
                updateRows(treeViewer.getStructuredSelection().getFirstElement());
            }
        };
        action.setEnabled(enabled);
        return action;
    }

    private static ToolItem createToolItem(ToolBar toolBar, String text, String toolTip, DBPImage icon, Runnable run) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setToolTipText(toolTip);
        item.setImage(DBeaverIcons.getImage(icon));
        // The event is ignored; the toolbar button just runs the action.
        item.addListener(SWT.Selection, event -> run.run());
        return item;
    }

    private void createColumn(String title, int width, Function<Object, String> text, EditingSupport editingSupport) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply(element);
            }
        });
        // Only the target name column gets editing support; the other columns are read-only.
        if (editingSupport != null) {
            column.setEditingSupport(editingSupport);
        }
    }

    private String getName(Object element) {
        // Table rows show the table's own name; other rows use their workbench label, or
        // String.valueOf when they have none.
        if (element instanceof CDSTreeTableElement table) {
            return table.table().getName();
        }
        return element instanceof IWorkbenchAdapter adapter ? adapter.getLabel(element) : String.valueOf(element);
    }

    private CDSTreeDataSourceElement getSelectedDataSource() {
        IStructuredSelection selection = treeViewer.getStructuredSelection();
        // With several rows selected, only the first counts, and only when it is a database.
        return selection.getFirstElement() instanceof CDSTreeDataSourceElement dataSource ? dataSource : null;
    }

    /** A database is checked while any of its schemas is enabled, a schema while enabled, a table while enabled in its schema. */
    private static boolean isChecked(Object element) {
        if (element instanceof CDSTreeDataSourceElement dataSource) {
            // A database shows checked unless all its schemas are disabled.
            return !dataSource.areAllSchemasDisabled();
        } else if (element instanceof CDSTreeSchemaElement schema) {
            return !schema.getConfigSchema().isDisabled();
        } else if (element instanceof CDSTreeTableElement table) {
            return table.schema().getConfigSchema().isTableEnabled(table.table().getName());
        }
        return false;
    }

    /** Gray where only some of the schemas, or of the tables, are enabled. */
    private static boolean isGrayed(Object element) {
        if (element instanceof CDSTreeDataSourceElement dataSource) {
            // Grey needs a mix: with three schemas of which one is enabled, the row is both
            // checked and grey.
            return dataSource.hasSchemas() && !dataSource.areAllSchemasEnabled() && !dataSource.areAllSchemasDisabled();
        } else if (element instanceof CDSTreeSchemaElement schema) {
            // A schema's check comes from its own disabled flag, and its grey state from its
            // tables. A disabled schema whose tables are mixed is therefore unchecked and grey.
            return !schema.areAllTablesEnabled() && !schema.areAllTablesDisabled();
        }
        return false;
    }

    private static void setChecked(Object element, boolean checked) {
        // A database check turns all its schemas on or off. A schema check flips only its own flag
        // and leaves its table settings alone. A table check goes through its schema element.
        if (element instanceof CDSTreeDataSourceElement dataSource) {
            dataSource.setAllSchemasEnabled(checked);
        } else if (element instanceof CDSTreeSchemaElement schema) {
            schema.getConfigSchema().setDisabled(!checked);
        } else if (element instanceof CDSTreeTableElement table) {
            table.schema().setTableEnabled(table.table().getName(), checked);
        }
    }

    /** Edits a schema's target name; a name that is empty or in use is refused with its message. */
    private class TargetNameEditingSupport extends EditingSupport {
        /**
         * One text editor serves every schema row; editedSchema records whose name is being
         * validated.
         */
        private final TextCellEditor cellEditor = new TextCellEditor(treeViewer.getTree());
        private CDSConfigSchema editedSchema;

        TargetNameEditingSupport() {
            super(treeViewer);
            // The cell editor reads the message as a MessageFormat pattern; quoted, it shows as written
            cellEditor.setValidator(value -> {
                String error = validateTargetName(editedSchema, (String) value);
                // An error reading "can't" is returned as "'can''t'", which MessageFormat turns
                // back into "can't".
                return error == null ? null : "'" + error.replace("'", "''") + "'";
            });
            cellEditor.addListener(new ICellEditorListener() {
                @Override
                public void applyEditorValue() {
                    messageLabel.setText("");
                }

                @Override
                public void cancelEditor() {
                    messageLabel.setText("");
                }

                @Override
                public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                    // Shows the editor's current error as the text is typed, and clears it once
                    // the text becomes valid.
                    messageLabel.setText(newValidState ? "" : cellEditor.getErrorMessage());
                }
            });
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // Runs before editing starts, so the validator sees the right schema; canEdit admits
            // only schema rows, so the cast holds.
            editedSchema = ((CDSTreeSchemaElement) element).getConfigSchema();
            return cellEditor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return element instanceof CDSTreeSchemaElement;
        }

        @Override
        protected Object getValue(Object element) {
            return ((CDSTreeSchemaElement) element).getConfigSchema().getTargetName();
        }

        @Override
        protected void setValue(Object element, Object value) {
            // The cell editor yields null when the validator rejected the text, so a refused name
            // never reaches the schema.
            if (value != null) {
                ((CDSTreeSchemaElement) element).getConfigSchema().setTargetName((String) value);
                // Repaints only this row, so the new target name shows.
                treeViewer.update(element, null);
            }
        }
    }
}
