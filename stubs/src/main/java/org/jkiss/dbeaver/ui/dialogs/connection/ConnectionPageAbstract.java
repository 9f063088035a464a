// Stand-in for the host platform's ConnectionPageAbstract: only the members this project uses.
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.dialogs.DialogPage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite;

/**
 * A page of the connection dialog for one kind of driver. The dialog hands it its site, shows it,
 * loads the edited connection's settings into it and saves them back.
 */
public abstract class ConnectionPageAbstract extends DialogPage {

    protected IDataSourceConnectionEditorSite site;

    public void setSite(IDataSourceConnectionEditorSite site) {
        this.site = site;
    }

    public IDataSourceConnectionEditorSite getSite() {
        return site;
    }

    /** Whether the page hides the common connection settings (host, port, credentials) that don't apply to its driver. */
    protected boolean isHideNonApplicableControls() {
        return false;
    }

    protected boolean supportsDriverSubstitution() {
        return true;
    }

    /** Called each time the dialog shows the page. */
    public void activateEditor() {
    }

    public abstract boolean isComplete();

    /** Loads the common connection settings; this stand-in shows none of them. */
    public void loadSettings() {
    }

    /** Saves the common connection settings; this stand-in shows none of them. */
    public void saveSettings(DBPDataSourceContainer dataSource) {
    }
}
