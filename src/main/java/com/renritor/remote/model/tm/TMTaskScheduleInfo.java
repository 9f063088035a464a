/*
 * Immutable DBTTaskScheduleInfo holding a schedule's project id, task id, next-run text and status
 * as plain strings supplied by the caller.
 */
package com.renritor.remote.model.tm;

import org.jkiss.dbeaver.model.task.DBTTaskScheduleInfo;

public class TMTaskScheduleInfo implements DBTTaskScheduleInfo {
    private final String projectId;
    private final String taskId;
    /**
     * Kept as text rather than a date, so no parsing or validation happens here.
     */
    private final String nextRunInfo;
    private final String status;

    public TMTaskScheduleInfo(String projectId, String taskId, String nextRunInfo, String status) {
        this.projectId = projectId;
        this.taskId = taskId;
        this.nextRunInfo = nextRunInfo;
        this.status = status;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getNextRunInfo() {
        return nextRunInfo;
    }

    public String getStatus() {
        return status;
    }
}
