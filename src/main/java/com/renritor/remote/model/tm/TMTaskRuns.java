/*
 * Pairs one task id with the array of its runs, the element returned per task by the all-runs
 * query.
 */
package com.renritor.remote.model.tm;

public class TMTaskRuns {
    private final String taskId;
    private final TMTaskRun[] runs;

    public TMTaskRuns(String taskId, TMTaskRun[] runs) {
        this.taskId = taskId;
        this.runs = runs;
    }

    public String getTaskId() {
        return taskId;
    }

    public TMTaskRun[] getRuns() {
        return runs;
    }
}
