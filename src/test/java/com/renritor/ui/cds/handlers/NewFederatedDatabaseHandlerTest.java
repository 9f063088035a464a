/*
 * Runs the new-federated-database command handler on a real SWT display and checks which dialog it
 * opens: New connection while the federated driver is registered, Driver not found after it is
 * unregistered. A polling timer on the UI thread records the dialog's title and closes it, so
 * execute can return.
 */
package com.renritor.ui.cds.handlers;

import example.CDSPageExample;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NewFederatedDatabaseHandlerTest {

    /** Runs the command and closes the dialog it opens; the title of that dialog. */
    private static String runAndCloseDialog() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> titles = new ArrayList<>();
        // Reschedules itself every 50 ms until some visible shell other than the test shell
        // exists, then records and closes only that first one.
        Runnable closeDialog = new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    if (open != shell && open.isVisible()) {
                        titles.add(open.getText());
                        open.close();
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        };
        display.timerExec(50, closeDialog);
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
        // Blocks while the dialog is open; if no dialog ever opens, titles stays empty and get(0)
        // throws.
        new NewFederatedDatabaseHandler().execute(new ExecutionEvent(null, Map.of(), null, context));
        shell.dispose();
        return titles.get(0);
    }

    @Test
    void opensTheNewConnectionDialogForTheFederatedDriverOrSaysItIsMissing() throws Exception {
        CDSPageExample.createProject();
        assertEquals("New connection", runAndCloseDialog());
        // From here the handler can no longer find the driver the example project made available.
        DataSourceProviderRegistry.getInstance().unregisterDriver(CDSPageExample.FEDERATED_DRIVER);
        assertEquals("Driver not found", runAndCloseDialog());
    }
}
