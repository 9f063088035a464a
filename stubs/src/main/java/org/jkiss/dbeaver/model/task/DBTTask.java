// Stand-in for the host platform's DBTTask: only the members this project uses.
package org.jkiss.dbeaver.model.task;

import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * A saved task of a project.
 */
public interface DBTTask {

    String getId();

    DBPProject getProject();

    DBTTaskType getType();
}
