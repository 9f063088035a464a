/*
 * Declares read operations over task runs in a project: all runs grouped per task, the runs of one
 * task, the latest or a given run, and streams of a run's output file or logs, plus the URL
 * segments for these endpoints.
 */
package com.renritor.remote.model.tm;

import java.io.InputStream;

import org.jkiss.dbeaver.DBException;

public interface TMTaskInfoService {
    String TASKS_ENDPOINT_URL = "tasks/info";
    String RUNS_ENDPOINT_URL = "runs";
    String LATEST_RUN_ENDPOINT_URL = "runs/latest";

    String OUTPUT_ENDPOINT_URL = "output";
    String LOGS_ENDPOINT_URL = "logs";

    TMTaskRuns[] getAllTaskRuns(String projectId) throws DBException;

    TMTaskRun[] getAllTaskRuns(String projectId, String taskId) throws DBException;

    TMTaskRun getLatestTaskRun(String projectId, String taskId) throws DBException;

    TMTaskRun getTaskRun(String projectId, String taskId, String runId) throws DBException;

    InputStream readTaskOutputFile(String projectId, String taskId, String runId, String fileName) throws DBException;

    InputStream readTaskRunLogs(String projectId, String taskId, String runId) throws DBException;
}
