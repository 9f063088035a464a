// Stand-in for the host platform's DBTTaskHandler: only the members this project uses.
package org.jkiss.dbeaver.model.task;

/**
 * Runs the tasks of one type.
 */
public interface DBTTaskHandler {
}
