// Stand-in for the host platform's DBPPlatformUI: only the members this project uses.
package org.jkiss.dbeaver.runtime.ui;

/**
 * The host's user-interface services.
 */
public interface DBPPlatformUI {

    void showError(String title, String message, Throwable error);

    void showInSystemExplorer(String path);
}
