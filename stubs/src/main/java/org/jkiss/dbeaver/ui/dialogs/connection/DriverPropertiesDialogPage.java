// Stand-in for the host platform's DriverPropertiesDialogPage: only the members this project uses.
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * The connection dialog's page of driver properties; this stand-in shows the driver it is for.
 */
public class DriverPropertiesDialogPage extends DialogPage {

    private final ConnectionPageAbstract hostPage;

    public DriverPropertiesDialogPage(ConnectionPageAbstract hostPage) {
        super("Driver properties");
        this.hostPage = hostPage;
    }

    @Override
    public void createControl(Composite parent) {
        DBPDriver driver = hostPage.getSite().getDriver();
        Label label = new Label(parent, SWT.WRAP);
        label.setText(driver.getName() + "\n" + driver.getDescription());
        setControl(label);
    }
}
