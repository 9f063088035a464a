// Stand-in for the host platform's DBPPlatform: only the members this project uses.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public interface DBPPlatform {

    DBPApplication getApplication();

    DBPWorkspace getWorkspace();

    DBPPreferenceStore getPreferenceStore();
}
