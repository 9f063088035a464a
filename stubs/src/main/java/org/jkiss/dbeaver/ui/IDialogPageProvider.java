// Stand-in for the host platform's IDialogPageProvider: only the members this project uses.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.IDialogPage;

/**
 * A page that brings pages of its own into the dialog that shows it.
 */
public interface IDialogPageProvider {

    IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate);
}
