/*
 * Immutable task run that implements DBTTaskRun by copying the id, start time, start user,
 * starter, duration and message values from another DBTTaskRun at construction, and adds an array
 * of output files. Two extra checks read the copied fields: success depends on the error message
 * and completion on the duration.
 */
package com.renritor.remote.model.tm;

import java.util.Date;

import org.jkiss.dbeaver.model.task.DBTTaskRun;

public class TMTaskRun implements DBTTaskRun {
    private final String id;
    private final Date startTime;
    private final String startUser;
    private final String startedBy;
    private final long duration;
    private final String errorMessage;
    private final String errorStackTrace;
    private final String extraMessage;
    private final TMTaskOutputFile[] outputFiles;

    public TMTaskRun(DBTTaskRun taskRun, TMTaskOutputFile[] outputFiles) {
        this.id = taskRun.getId();
        this.startTime = taskRun.getStartTime();
        this.startUser = taskRun.getStartUser();
        this.startedBy = taskRun.getStartedBy();
        this.duration = taskRun.getRunDuration();
        this.errorMessage = taskRun.getErrorMessage();
        this.errorStackTrace = taskRun.getErrorStackTrace();
        this.extraMessage = taskRun.getExtraMessage();
        this.outputFiles = outputFiles;
    }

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
        return startedBy;
    }

    @Override
    public long getRunDuration() {
        return duration;
    }

    public boolean isRunSuccess() {
        // Success is judged only by a null error message; the stack trace and extra message play
        // no part.
        return errorMessage == null;
    }

    public boolean isFinished() {
        // A negative duration marks an unfinished run, while zero or more counts as finished, so a
        // duration of 0 is finished and -1 is not.
        return duration >= 0;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getErrorStackTrace() {
        return errorStackTrace;
    }

    @Override
    public String getExtraMessage() {
        return extraMessage;
    }

    public TMTaskOutputFile[] getOutputFiles() {
        return outputFiles;
    }
}
