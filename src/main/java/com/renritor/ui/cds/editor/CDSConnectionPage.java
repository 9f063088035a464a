/*
 * Provides the connection-settings page for a CDS driver and lets the user export the configured
 * schema through the driver's CDS provider. The page embeds a CDSConfigEditPanel, which edits
 * which databases, schemas and tables the connection includes. The provider comes from the driver
 * parameter "cds-provider", looked up in the provider registry; without one the export button
 * stays disabled. On load, the base class loads first and the panel then reads the active data
 * source; on save, the panel writes into the data source before the base class saves.
 * createControl must run before loadSettings, saveSettings or activateEditor, because those use
 * the panel it builds.
 */
package com.renritor.ui.cds.editor;

import com.renritor.model.cds.CDSProvider;
import com.renritor.model.cds.registry.CDSProviderDescriptor;
import com.renritor.model.cds.registry.CDSProviderRegistry;
import com.renritor.ui.cds.CDSUIMessages;

import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.DialogUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;

public class CDSConnectionPage extends ConnectionPageAbstract implements IDialogPageProvider {

    private static final Log log = Log.getLog(CDSConnectionPage.class);

    private CDSConfigEditPanel configEditPanel;

    @Override
    public String getTitle() {
        return CDSUIMessages.cds_connection_page_title;
    }

    @Override
    protected boolean isHideNonApplicableControls() {
        return true;
    }

    /**
     * Returns the registered descriptor whose id is the "cds-provider" driver parameter. Returns
     * null when the parameter is absent or names no registered provider, and logs the second case
     * at debug level.
     */
    private CDSProviderDescriptor getCdsProvider() {
        Object cdsProviderId = getSite().getDriver().getDriverParameter("cds-provider");
        if (cdsProviderId != null) {
            CDSProviderDescriptor provider = CDSProviderRegistry.getInstance().getProvider(cdsProviderId.toString());
            if (provider != null) {
                return provider;
            } else {
                log.debug("CDS provider '" + cdsProviderId + "' not found");
            }
        }
        return null;
    }

    @Override
    public void createControl(Composite composite) {
        Composite settingsGroup = new Composite(composite, SWT.NONE);
        settingsGroup.setLayout(new GridLayout(1, false));
        settingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        // This is the only place the panel is created; every later settings call depends on it.
        configEditPanel = new CDSConfigEditPanel(settingsGroup, site.getDataSourceRegistry());

        Composite bottomPanel = UIUtils.createComposite(settingsGroup, 3);
        bottomPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        UIUtils.createInfoLabel(bottomPanel, CDSUIMessages.cds_connection_page_info)
            .setToolTipText(getSite().getDriver().getDescription());
        UIUtils.createEmptyLabel(bottomPanel, 1, 1).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Resolved once, when the control is built. The listener below captures it, and its assert
        // holds only because the button is disabled when this is null.
        CDSProviderDescriptor cdsProvider = getCdsProvider();
        Button exportButton = UIUtils.createPushButton(
            bottomPanel,
            CDSUIMessages.cds_connection_page_export_schema_button,
            CDSUIMessages.cds_connection_page_export_schema_button_tooltip,
            UIIcon.EXPORT,
            SelectionListener.widgetSelectedAdapter(selectionEvent -> {
                assert cdsProvider != null;
                exportSchema(cdsProvider);
            })
        );
        exportButton.setEnabled(cdsProvider != null);

        setControl(settingsGroup);
    }

    /**
     * Runs the export in order: pick a format, pick a folder, have the provider write the panel's
     * configuration there, then reveal the folder. An empty format list or a cancelled dialog
     * returns silently. Only a DBException reaches the error dialog.
     */
    private void exportSchema(CDSProviderDescriptor cdsProvider) {
        RCPProject project = getSite().getProject();
        // Declared outside the try so the error message can name the format. It is still null if
        // the failure came before a format was chosen.
        CDSProvider.ExportFormat format = null;
        try {
            CDSProvider cdsProviderInstance = cdsProvider.getInstance();
            CDSProvider.ExportFormat[] formats = cdsProviderInstance.getSupportedExportFormats();
            if (formats == null || formats.length == 0) {
                return;
            }
            // With a single format no dialog opens; with two or more, the user picks from a dialog
            // that has the first format preselected.
            format = formats.length == 1 ? formats[0] : chooseTargetFormat(formats);
            if (format == null) {
                return;
            }
            String chosenPath = DialogUtils.openDirectoryDialog(
                getShell(),
                CDSUIMessages.cds_connection_page_choose_export_folder_title,
                null
            );
            if (chosenPath == null) {
                return;
            }
            // A trailing separator is appended so the string names a directory; for example,
            // "C:\out" becomes "C:\out/". The same string is then shown in the system explorer.
            if (!chosenPath.endsWith("/") && !chosenPath.endsWith("\\")) {
                chosenPath += "/";
            }
            Path outputPath = Path.of(chosenPath);
            cdsProviderInstance.exportSchema(
                project,
                configEditPanel.getCdsExtension(),
                format,
                outputPath
            );

            DBWorkbench.getPlatformUI().showInSystemExplorer(chosenPath);
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                CDSUIMessages.cds_connection_page_export_failed_title,
                NLS.bind(CDSUIMessages.cds_connection_page_export_failed_message, cdsProvider.getDisplayName(), format),
                e
            );
        }
    }

    /**
     * Shows a single-choice list of the formats, labelled by displayName. Returns the chosen
     * format, or null when the dialog closes with anything other than OK.
     */
    private CDSProvider.ExportFormat chooseTargetFormat(CDSProvider.ExportFormat[] formats) {
        ElementListSelectionDialog formatDialog = new ElementListSelectionDialog(
            getShell(),
            new LabelProvider() {
                @Override
                public String getText(Object element) {
                    // Labels any element that is not an ExportFormat with an empty string.
                    return element instanceof CDSProvider.ExportFormat exportFormat ?
                        exportFormat.displayName() :
                        "";
                }
            }
        );
        formatDialog.setTitle(CDSUIMessages.cds_connection_page_export_format_dialog_title);
        formatDialog.setMessage(CDSUIMessages.cds_connection_page_export_format_dialog_message);
        formatDialog.setElements(formats);
        formatDialog.setInitialSelections(new Object[] {formats[0]});
        if (formatDialog.open() != Window.OK) {
            return null;
        }
        return (CDSProvider.ExportFormat) formatDialog.getFirstResult();
    }

    @Override
    public void activateEditor() {
        // Packs the panel each time the page is activated, so its layout fits its current content.
        configEditPanel.pack();
    }

    @Override
    public boolean isComplete() {
        // The page has no required input, so it always reports itself complete.
        return true;
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // Reads from the site's active data source rather than from a parameter.
        configEditPanel.loadSettings(
            getSite().getActiveDataSource()
        );
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        // The panel writes its configuration first; the base class then saves the container's
        // common settings.
        configEditPanel.saveSettings(dataSource);
        super.saveSettings(dataSource);
    }

    @Override
    protected boolean supportsDriverSubstitution() {
        // The page does not allow the driver to be swapped for another one.
        return false;
    }

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        // Offers only the driver-properties page; both flags are ignored, and each call creates a
        // new page.
        return new IDialogPage[] {
            new DriverPropertiesDialogPage(this)
        };
    }
}
