// Stand-in for the host platform's UIUtils: only the members this project uses.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.model.DBPImage;

public class UIUtils {

    public static Composite createComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return composite;
    }

    public static Label createInfoLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        return label;
    }

    public static Label createEmptyLabel(Composite parent, int horizontalSpan, int verticalSpan) {
        Label label = new Label(parent, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalSpan = horizontalSpan;
        gridData.verticalSpan = verticalSpan;
        label.setLayoutData(gridData);
        return label;
    }

    public static Button createPushButton(Composite parent, String label, String toolTip, DBPImage image, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setToolTipText(toolTip);
        button.setImage(DBeaverIcons.getImage(image));
        button.addSelectionListener(listener);
        return button;
    }

    /** Shows a message with the icon the style names; true when a question is answered yes. */
    public static boolean showMessageBox(Shell shell, String title, String message, int style) {
        int kind = (style & SWT.ICON_ERROR) != 0 ? MessageDialog.ERROR
            : (style & SWT.ICON_WARNING) != 0 ? MessageDialog.WARNING
            : (style & SWT.ICON_QUESTION) != 0 ? MessageDialog.QUESTION
            : MessageDialog.INFORMATION;
        // Only the icon bits of style reach this dialog, and SWT.NONE is passed on, so button bits
        // such as SWT.YES | SWT.NO are dropped here; in the host the style also chooses the
        // buttons.
        return MessageDialog.open(kind, shell, title, message, SWT.NONE);
    }

    /** The workbench window in front; outside the host no workbench runs, so there is none. */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        // The host's UIUtils asks the running workbench for its active window; this stub never
        // does.
        return null;
    }
}
