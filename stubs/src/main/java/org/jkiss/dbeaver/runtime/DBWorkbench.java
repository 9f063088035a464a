// Stand-in for the host platform's DBWorkbench: only the members this project uses.
// The host sets its platform at start-up; outside the host the start sets it with setPlatform.
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.model.app.DBPPlatform;

public class DBWorkbench {

    private static DBPPlatform platform;

    public static DBPPlatform getPlatform() {
        return platform;
    }

    public static void setPlatform(DBPPlatform newPlatform) {
        platform = newPlatform;
    }
}
