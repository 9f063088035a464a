// Stand-in for the host platform's DBNProject: only the members this project uses.
package org.jkiss.dbeaver.model.navigator;

/**
 * The navigator node of a project.
 */
public class DBNProject {
}
