// Stand-in for the host platform's DBTTaskController: only the members this project uses.
package org.jkiss.dbeaver.model.task;

import org.jkiss.dbeaver.DBException;

/**
 * Task configuration files of a project.
 */
public interface DBTTaskController {

    String loadTaskConfigurationFile(String projectId, String filePath) throws DBException;

    String loadTaskConfiguration(String projectId, String taskId, String filePath) throws DBException;

    void saveTaskConfigurationFile(String projectId, String filePath, String data) throws DBException;
}
