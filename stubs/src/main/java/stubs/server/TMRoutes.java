// Stand-in for the task manager: the routes under /tm/. It runs the tasks that the projects' task
// files in the stand-in resource manager define, of the one type it supports ("resourceExport":
// copy a project resource into the run's output), keeps their runs with output and logs, and
// keeps the schedules set for them (it does not run them on schedule).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renritor.remote.model.tm.TMTaskOutputFile;
import com.renritor.remote.model.tm.TMTaskRun;
import com.renritor.remote.model.tm.TMTaskRuns;
import com.renritor.remote.model.tm.TMTaskSchedule;
import com.renritor.remote.model.tm.TMTaskScheduleInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jkiss.dbeaver.model.task.DBTTaskRun;
import org.jkiss.dbeaver.model.task.DBTTaskScheduleConfiguration;

import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.ServerError;

/**
 * The constructor registers every route on the given server. A POST to an execution path looks up
 * the task's JSON through the resource routes (404 if it is missing) and runs it at once inside
 * the request. It then appends a Run to the project-then-task map and publishes a tm_task_finished
 * event carrying the run's random UUID. The run routes read only that map: they find a run by
 * scanning its task's list for that id, and serve its outputs by file name and its log as UTF-8
 * bytes. Setting a schedule checks that the task exists, but removing one does not, and all state
 * lives in memory for the object's life.
 */
public class TMRoutes {

    public static final String RESOURCE_EXPORT = "resourceExport";
    private static final String EXECUTION = "/tm/tasks/execution/";
    private static final String RUNS = "/tm/tasks/info/([^/]+)/([^/]+)/runs";

    /** One run of a task: who started it, how long it took, what it logged and wrote. */
    private static final class Run implements DBTTaskRun {
        final String id = UUID.randomUUID().toString();
        final Date startTime = new Date();
        String startUser;
        long duration;
        String errorMessage;
        final StringBuilder log = new StringBuilder();
        final Map<String, byte[]> outputs = new LinkedHashMap<>();

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Date getStartTime() {
            return startTime;
        }

        @Override
        public String getStartUser() {
            return startUser;
        }

        @Override
        public String getStartedBy() {
            return "manual";
        }

        @Override
        public long getRunDuration() {
            return duration;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String getErrorStackTrace() {
            return null;
        }

        @Override
        public String getExtraMessage() {
            return outputs.size() + " output files";
        }

        TMTaskRun toTMTaskRun() {
            return new TMTaskRun(this, outputs.entrySet().stream()
                .map(output -> new TMTaskOutputFile(output.getKey(), output.getValue().length)).toArray(TMTaskOutputFile[]::new));
        }
    }

    private final StandInServer server;
    private final RMRoutes resources;
    /** Project, then task, then its runs in the order they ran. */
    private final Map<String, Map<String, List<Run>>> runs = new LinkedHashMap<>();
    /** Project, then task, then its schedule. */
    private final Map<String, Map<String, DBTTaskScheduleConfiguration>> schedules = new LinkedHashMap<>();

    TMRoutes(StandInServer server, RMRoutes resources) {
        this.server = server;
        this.resources = resources;
        addExecutionRoutes();
        addRunRoutes();
    }

    private void addExecutionRoutes() {
        server.route("GET", "/tm/tasks/execution", true, request -> List.of(RESOURCE_EXPORT));
        server.route("POST", EXECUTION + "([^/]+)/([^/]+)", true, request -> {
            String projectId = request.path().group(1);
            String taskId = request.path().group(2);
            JsonObject task = task(projectId, taskId);
            Run run = new Run();
            run.startUser = request.session().user.userId;
            run.log.append("Task ").append(taskId).append(" started by ").append(run.startUser).append('\n');
            JsonElement type = task.get("type");
            if (type == null || !RESOURCE_EXPORT.equals(type.getAsString())) {
                run.errorMessage = "Unsupported task type " + type;
            } else {
                String path = task.has("resourcePath") ? task.get("resourcePath").getAsString() : null;
                byte[] contents = path == null ? null : resources.resourceContents(projectId, path);
                if (contents == null) {
                    run.errorMessage = "No resource " + path + " in project " + projectId;
                } else {
                    run.outputs.put(path.substring(path.lastIndexOf('/') + 1), contents);
                    run.log.append("Exported ").append(path).append(" (").append(contents.length).append(" bytes)\n");
                }
            }
            run.log.append(run.errorMessage == null ? "Task finished\n" : "Task failed: " + run.errorMessage + "\n");
            run.duration = System.currentTimeMillis() - run.startTime.getTime();
            runs.computeIfAbsent(projectId, id -> new LinkedHashMap<>()).computeIfAbsent(taskId, id -> new ArrayList<>()).add(run);
            server.events.publish("tm", "tm_task_finished", Map.of("projectId", projectId, "taskId", taskId, "runId", run.id));
            return null;
        });
        server.route("POST", EXECUTION + "([^/]+)/([^/]+)/schedule", true, request -> {
            task(request.path().group(1), request.path().group(2));
            schedules.computeIfAbsent(request.path().group(1), id -> new LinkedHashMap<>())
                .put(request.path().group(2), request.json(DBTTaskScheduleConfiguration.class));
            return null;
        });
        server.route("DELETE", EXECUTION + "([^/]+)/([^/]+)/schedule", true, request -> {
            schedules.getOrDefault(request.path().group(1), new LinkedHashMap<>()).remove(request.path().group(2));
            return null;
        });
        server.route("GET", EXECUTION + "scheduled", true, request -> {
            String project = request.query("project");
            List<TMTaskSchedule> result = new ArrayList<>();
            schedules.forEach((projectId, tasks) -> tasks.forEach((taskId, configuration) -> {
                if (project == null || project.equals(projectId)) {
                    result.add(new TMTaskSchedule(taskId, new TMTaskScheduleInfo(projectId, taskId,
                        "cron " + configuration.getCronExpression(), "SCHEDULED"), configuration));
                }
            }));
            return result;
        });
    }

    private void addRunRoutes() {
        server.route("GET", "/tm/tasks/info/([^/]+)/runs", true, request ->
            runs.getOrDefault(request.path().group(1), Map.of()).entrySet().stream()
                .map(task -> new TMTaskRuns(task.getKey(), task.getValue().stream().map(Run::toTMTaskRun).toArray(TMTaskRun[]::new)))
                .toList());
        server.route("GET", RUNS, true, request -> taskRuns(request).stream().map(Run::toTMTaskRun).toList());
        server.route("GET", RUNS + "/latest", true, request -> {
            List<Run> taskRuns = taskRuns(request);
            return taskRuns.isEmpty() ? null : taskRuns.get(taskRuns.size() - 1).toTMTaskRun();
        });
        server.route("GET", RUNS + "/([^/]+)", true, request -> run(request).toTMTaskRun());
        server.route("GET", RUNS + "/([^/]+)/output", true, request -> {
            byte[] output = run(request).outputs.get(request.query("fileName"));
            if (output == null) {
                throw new ServerError(404, "No output file " + request.query("fileName"));
            }
            return output;
        });
        server.route("GET", RUNS + "/([^/]+)/logs", true, request -> run(request).log.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject task(String projectId, String taskId) throws ServerError {
        JsonObject task = resources.taskConfiguration(projectId, taskId);
        if (task == null) {
            throw new ServerError(404, "No task " + taskId + " in project " + projectId);
        }
        return task;
    }

    private List<Run> taskRuns(Request request) {
        return runs.getOrDefault(request.path().group(1), Map.of()).getOrDefault(request.path().group(2), List.of());
    }

    private Run run(Request request) throws ServerError {
        return taskRuns(request).stream().filter(run -> run.id.equals(request.path().group(3))).findFirst()
            .orElseThrow(() -> new ServerError(404, "No run " + request.path().group(3)));
    }
}
