// Stand-in for the host platform's DBWorkbench: only the members this project uses.
// The host sets its platform at start-up; outside the host the start sets it with setPlatform.
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

public class DBWorkbench {

    private static final Log log = Log.getLog(DBWorkbench.class);

    private static DBPPlatform platform;
    /** Until the start sets the host's UI, errors and folders to show go to the log. */
    private static DBPPlatformUI platformUI = new DBPPlatformUI() {
        @Override
        public void showError(String title, String message, Throwable error) {
            log.error(title + ": " + message, error);
        }

        @Override
        public void showInSystemExplorer(String path) {
            log.info("Show in system explorer: " + path);
        }
    };

    public static DBPPlatform getPlatform() {
        return platform;
    }

    public static void setPlatform(DBPPlatform newPlatform) {
        platform = newPlatform;
    }

    public static DBPPlatformUI getPlatformUI() {
        return platformUI;
    }

    public static void setPlatformUI(DBPPlatformUI newPlatformUI) {
        platformUI = newPlatformUI;
    }
}
