// Stand-in for the host platform's DBNModel: only the members this project uses.
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * The navigator tree of the host's user interface.
 */
public interface DBNModel {

    DBNRoot getRoot();

    void fireNodeEvent(DBNEvent event);

    /** The root node, above the project nodes. */
    interface DBNRoot {
        DBNProject getProjectNode(DBPProject project);
    }
}
