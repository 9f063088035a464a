// Stand-in for the host platform's DialogUtils: only the members this project uses.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class DialogUtils {

    /** Asks for a folder; null when the user cancels. */
    public static String openDirectoryDialog(Shell shell, String title, String initialPath) {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(title);
        if (initialPath != null) {
            dialog.setFilterPath(initialPath);
        }
        return dialog.open();
    }
}
