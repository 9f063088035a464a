// Stand-in for the host platform's DBPWorkspace: only the members this project uses.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

/**
 * The projects of the platform, in one folder.
 */
public interface DBPWorkspace {

    Path getAbsolutePath();

    /** The project with this id, or null. */
    DBPProject getProjectById(String projectId);
}
