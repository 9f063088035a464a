// Stand-in for the host platform's DBTTaskType: only the members this project uses.
package org.jkiss.dbeaver.model.task;

/**
 * A kind of task and the handler that runs it.
 */
public interface DBTTaskType {

    String getId();

    DBTTaskHandler createHandler();
}
