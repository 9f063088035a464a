/*
 * Keeps LocalTaskController's other behaviour but sends the three load and save calls for task
 * configuration to a TaskControllerClient built from the given configuration. Project id, task id,
 * path and data are passed through unchanged.
 */
package com.renritor.remote.client.rm;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.registry.LocalTaskController;

public class RemoteTaskController extends LocalTaskController {

    @NotNull
    private final TaskControllerClient client;

    public RemoteTaskController(@NotNull RMClientConfiguration configuration) {
        this.client = new TaskControllerClient(configuration);
    }

    @Override
    public String loadTaskConfigurationFile(String projectId, String filePath) throws DBException {
        return client.loadTaskConfigurationFile(projectId, filePath);
    }

    @Override
    public String loadTaskConfiguration(String projectId, String taskId, String filePath) throws DBException {
        return client.loadTaskConfiguration(projectId, taskId, filePath);
    }

    @Override
    public void saveTaskConfigurationFile(String projectId, String filePath, String data) throws DBException {
        client.saveTaskConfigurationFile(projectId, filePath, data);
    }
}
