// Stand-in for the host platform's DBPPlatformDesktop: only the members this project uses.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.rcp.DesktopWorkspaceImpl;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * The platform of the desktop tool, whose workspace is an Eclipse one.
 */
public interface DBPPlatformDesktop extends DBPPlatform {

    static DBPPlatformDesktop getInstance() {
        return (DBPPlatformDesktop) DBWorkbench.getPlatform();
    }

    @Override
    DesktopWorkspaceImpl getWorkspace();
}
