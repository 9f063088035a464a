/*
 * Reads and writes task configuration text over HTTP through the inherited request helpers, where
 * loading uses GET and saving uses PUT. Every call addresses an endpoint built from the "tasks"
 * segment and the project id, and passes the file path as a "filePath" parameter with plain text
 * as the media type.
 */
package com.renritor.remote.client.rm;

import com.renritor.rest.client.MediaType;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskController;
import org.jkiss.utils.MapUtils;

public class TaskControllerClient extends RMClientBase implements DBTTaskController {

    private static final String TASKS = "tasks";


    public TaskControllerClient(RMClientConfiguration config) {
        super(config);
    }

    @Override
    public String loadTaskConfigurationFile(String projectId, String path) throws DBException {
        return executeGetRequest(
            buildEndpointUrl(TASKS, projectId),
            MapUtils.of("filePath", path),
            MediaType.TEXT, String.class
        );
    }

    /**
     * Differs from the project-level load only by adding the task id as a further endpoint segment
     * after the project id.
     */
    @Override
    public String loadTaskConfiguration(String projectId, String taskId, String path) throws DBException {
        return executeGetRequest(
                buildEndpointUrl(TASKS, projectId, taskId),
                MapUtils.of("filePath", path),
                MediaType.TEXT, String.class
        );
    }

    @Override
    public void saveTaskConfigurationFile(String projectId, String path, String data) throws DBException {
        // The data string goes out as the text body, and Void.class means no response content is
        // returned.
        executePutRequest(
            buildEndpointUrl(TASKS, projectId),
            MapUtils.of("filePath", path),
            data,
            MediaType.TEXT,
            Void.class
        );
    }
}
