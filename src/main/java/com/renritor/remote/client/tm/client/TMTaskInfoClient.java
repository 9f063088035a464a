/*
 * Reads task run history and artifacts by issuing GET requests under tasks/info for all runs of a
 * project, the runs of one task, the latest or a specific run, and a run's output files and logs.
 * Each method builds a path from its arguments and passes it to executeGetRequest together with
 * the class to decode into. Array result types avoid the TypeToken needed for lists in the
 * execution client. Authentication and date handling are wired the same way as in
 * TMTaskExecutionClient.
 */
package com.renritor.remote.client.tm.client;

import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.model.tm.TMTaskInfoService;
import com.renritor.remote.model.tm.TMTaskRun;
import com.renritor.remote.model.tm.TMTaskRuns;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.utils.GsonDateAdapter;
import org.jkiss.utils.GsonUtils;
import org.jkiss.utils.MapUtils;

public class TMTaskInfoClient extends AbstractRemoteClient implements TMTaskInfoService {

    public TMTaskInfoClient(@NotNull TMClientConfiguration clientConfiguration) {
        // Uses the four-argument superclass constructor and passes 5000 and 120000 as its two
        // integer arguments, which TMTaskExecutionClient does not.
        super(
            clientConfiguration.getApiUrl(),
            5000,
            120000,
            List.of(new DCAuthInterceptor(clientConfiguration.getRefreshSMSessionFunction(), clientConfiguration.getCredentialsProvider()))
        );
        // Date fields of the decoded run objects go through GsonDateAdapter, including Date
        // subclasses, because the adapter is registered for the type hierarchy.
        this.gson = GsonUtils.gsonBuilder()
            .registerTypeHierarchyAdapter(Date.class, GsonDateAdapter.INSTANCE)
            .create();
    }

    @Override
    public TMTaskRuns[] getAllTaskRuns(@NotNull String projectId) throws DBException {
        // The project-wide overload decodes TMTaskRuns[], while the per-task overload below
        // decodes TMTaskRun[].
        String path = buildEndpointUrl("tasks/info", projectId, "runs");
        return executeGetRequest(path, MapUtils.of(), TMTaskRuns[].class);
    }

    @Override
    public TMTaskRun[] getAllTaskRuns(@NotNull String projectId, @NotNull String taskId) throws DBException {
        String path = buildEndpointUrl("tasks/info", projectId, taskId, "runs");
        return executeGetRequest(path, MapUtils.of(), TMTaskRun[].class);
    }

    @Override
    public TMTaskRun getLatestTaskRun(@NotNull String projectId, @NotNull String taskId) throws DBException {
        // runs/latest is passed as one segment, whereas getTaskRun passes runs and the run id as
        // separate segments.
        String path = buildEndpointUrl("tasks/info", projectId, taskId, "runs/latest");
        return executeGetRequest(path, MapUtils.of(), TMTaskRun.class);
    }

    @Override
    public TMTaskRun getTaskRun(@NotNull String projectId, @NotNull String taskId, @NotNull String runId) throws DBException {
        String path = buildEndpointUrl("tasks/info", projectId, taskId, "runs", runId);
        return executeGetRequest(path, MapUtils.of(), TMTaskRun.class);
    }

    @Override
    public InputStream readTaskOutputFile(@NotNull String projectId, @NotNull String taskId, @NotNull String runId, @NotNull String fileName) throws DBException {
        String path = buildEndpointUrl("tasks/info", projectId, taskId, "runs", runId, "output");
        // The file is chosen by a fileName query parameter, not by a path segment, so the path is
        // the same for every file of a run.
        Map<String, Object> params = MapUtils.of("fileName", fileName);
        // InputStream is requested as the result type, so output files and logs come back as
        // streams.
        return executeGetRequest(path, params, InputStream.class);
    }

    @Override
    public InputStream readTaskRunLogs(@NotNull String projectId, @NotNull String taskId, @NotNull String runId) throws DBException {
        String path = buildEndpointUrl("tasks/info", projectId, taskId, "runs", runId, "logs");
        return executeGetRequest(path, MapUtils.of(), InputStream.class);
    }
}
