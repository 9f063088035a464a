/*
 * Implements the task execution service over HTTP by mapping each call to a request under
 * tasks/execution through the inherited request helpers. The constructor adds a DCAuthInterceptor
 * built from the configuration's session-refresh function and credentials provider. It also
 * replaces the inherited gson with one that has GsonDateAdapter registered for dates. Scheduling
 * and unscheduling target the same schedule path, with POST and DELETE respectively.
 */
package com.renritor.remote.client.tm.client;

import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.model.tm.TMTaskExecutionService;
import com.renritor.remote.model.tm.TMTaskSchedule;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskScheduleConfiguration;
import org.jkiss.dbeaver.utils.GsonDateAdapter;
import org.jkiss.utils.GsonUtils;
import org.jkiss.utils.MapUtils;

public class TMTaskExecutionClient extends AbstractRemoteClient implements TMTaskExecutionService {
    public TMTaskExecutionClient(@NotNull TMClientConfiguration clientConfiguration) {
        super(clientConfiguration.getApiUrl(), List.of(new DCAuthInterceptor(clientConfiguration.getRefreshSMSessionFunction(), clientConfiguration.getCredentialsProvider())));
        // registerTypeHierarchyAdapter, unlike registerTypeAdapter, also applies the adapter to
        // Date subclasses such as java.sql.Timestamp.
        this.gson = GsonUtils.gsonBuilder()
            .registerTypeHierarchyAdapter(Date.class, GsonDateAdapter.INSTANCE)
            .create();
    }

    @Override
    public List<String> getSupportedTasks() throws DBException {
        // A List class literal cannot carry its element type, so a TypeToken-built Type is passed
        // to keep String visible to Gson.
        return executeGetRequestVal(
            "tasks/execution",
            MapUtils.of(),
            TypeToken.getParameterized(List.class, String.class).getType()
        );
    }

    @Override
    public void runTask(@NotNull String projectId, @NotNull String taskId) throws DBException {
        // An empty map is sent as the body and Void.class is the result type, so nothing is
        // returned to the caller.
        executePostRequest(
            buildEndpointUrl("tasks/execution", projectId, taskId),
            MapUtils.of(),
            Void.class
        );
    }

    @Override
    public void scheduleTask(
        @NotNull String projectId,
        @NotNull String taskId,
        @NotNull DBTTaskScheduleConfiguration scheduleConfiguration
    ) throws DBException {
        // The schedule configuration is posted as the body to the same path that
        // removeTaskSchedule deletes.
        executePostRequest(
            buildEndpointUrl("tasks/execution", projectId, taskId, "schedule"),
            scheduleConfiguration,
            Void.class
        );
    }

    @Override
    public void removeTaskSchedule(
        @NotNull String projectId,
        @NotNull String taskId
    ) throws DBException {
        executeDeleteRequest(
            buildEndpointUrl("tasks/execution", projectId, taskId, "schedule"),
            Void.class
        );
    }

    @Override
    public List<TMTaskSchedule> getAllTaskSchedules(@Nullable String projectId) throws DBException {
        // A null projectId sends no query parameter at all, while "p1" sends project=p1; the path
        // itself never carries a project segment.
        return executeGetRequestVal(
            buildEndpointUrl("tasks/execution", "scheduled"),
            projectId == null ? MapUtils.of() : MapUtils.of("project", projectId),
            TypeToken.getParameterized(List.class, TMTaskSchedule.class).getType()
        );
    }
}
