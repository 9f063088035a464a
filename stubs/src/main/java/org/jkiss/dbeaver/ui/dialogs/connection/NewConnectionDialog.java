// Stand-in for the host platform's NewConnectionDialog: only the members this project uses.
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * The host's wizard that makes a new connection; this stand-in asks whether to make one with the
 * driver.
 */
public class NewConnectionDialog {

    public static final String TITLE = "New connection";

    /** Opens the dialog over the window (or the active shell where there is no window); true when confirmed. */
    public static boolean openNewConnectionDialog(IWorkbenchWindow window, DBPDriver driver, DBPConnectionConfiguration configuration) {
        Shell shell = window != null ? window.getShell() : Display.getCurrent().getActiveShell();
        return MessageDialog.openConfirm(shell, TITLE, "Create a connection with " + driver.getName() + "?");
    }
}
