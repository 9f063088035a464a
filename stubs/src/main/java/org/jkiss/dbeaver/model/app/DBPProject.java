// Stand-in for the host platform's DBPProject: only the members this project uses.
package org.jkiss.dbeaver.model.app;

/**
 * A project of the workspace.
 */
public interface DBPProject {

    String getId();

    String getName();
}
