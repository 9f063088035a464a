// Stand-in for the host platform's LocalTaskController: only the members this project uses.
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.task.DBTTaskController;

/**
 * The host's task controller for projects on the local disk; this project only extends it.
 */
public abstract class LocalTaskController implements DBTTaskController {
}
