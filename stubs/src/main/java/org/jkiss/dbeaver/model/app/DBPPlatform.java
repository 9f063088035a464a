// Stand-in for the host platform's DBPPlatform: only the members this project uses.
package org.jkiss.dbeaver.model.app;

public interface DBPPlatform {

    DBPApplication getApplication();
}
