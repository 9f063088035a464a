/*
 * Command handler that looks up one fixed driver in the data source registry and opens the
 * new-connection dialog with it, or shows an error box if the registry lacks it.
 */
package com.renritor.ui.cds.handlers;

import com.renritor.ui.cds.CDSUIMessages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.api.CompositeObjectId;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.NewConnectionDialog;

public class NewFederatedDatabaseHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        // Provider id and driver id together name the driver and must both match the registry
        // entry.
        CompositeObjectId driverId = new CompositeObjectId("cds.calcite", "cds-calcite");

        DBPDriver driver = DataSourceProviderRegistry.getInstance()
            .findDriver(driverId);
        // Null means no registered provider supplies this driver, so the dialog is never opened.
        if (driver == null) {
            UIUtils.showMessageBox(
                HandlerUtil.getActiveShell(event),
                CDSUIMessages.new_federated_database_handler_no_driver_title,
                NLS.bind(CDSUIMessages.new_federated_database_handler_no_driver_message, driverId),
                SWT.ICON_ERROR
            );
            return null;
        }

        // Fresh configuration; this handler sets none of its settings.
        DBPConnectionConfiguration config = new DBPConnectionConfiguration();
        NewConnectionDialog.openNewConnectionDialog(UIUtils.getActiveWorkbenchWindow(), driver, config);

        return null;
    }
}
