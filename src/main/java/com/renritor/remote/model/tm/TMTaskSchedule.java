/*
 * Groups a task id with its schedule status information and its schedule configuration, the
 * element type returned when listing a project's task schedules.
 */
package com.renritor.remote.model.tm;

import org.jkiss.dbeaver.model.task.DBTTaskScheduleConfiguration;
import org.jkiss.dbeaver.model.task.DBTTaskScheduleInfo;

public class TMTaskSchedule {
    private final String taskId;
    private final TMTaskScheduleInfo information;
    private final DBTTaskScheduleConfiguration configuration;

    public TMTaskSchedule(String taskId, TMTaskScheduleInfo information, DBTTaskScheduleConfiguration configuration) {
        this.taskId = taskId;
        this.information = information;
        this.configuration = configuration;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Returns the stored TMTaskScheduleInfo through the DBTTaskScheduleInfo interface it
     * implements, so callers see only that interface type.
     */
    public DBTTaskScheduleInfo getInformation() {
        return information;
    }

    public DBTTaskScheduleConfiguration getConfiguration() {
        return configuration;
    }
}
