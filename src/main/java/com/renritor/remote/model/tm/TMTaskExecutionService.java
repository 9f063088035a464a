/*
 * Declares operations to list supported tasks, run a task now, and create, remove or list task
 * schedules in a project, along with the URL segments for these endpoints; every operation can
 * throw DBException.
 */
package com.renritor.remote.model.tm;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskScheduleConfiguration;

public interface TMTaskExecutionService {
    String TASKS_EXECUTION_ENDPOINT_URL = "tasks/execution";

    String SCHEDULE_ENDPOINT_URL = "schedule";
    String SCHEDULED_TASKS_ENDPOINT_URL = "scheduled";

    List<String> getSupportedTasks() throws DBException;

    void runTask(String projectId, String taskId) throws DBException;

    void scheduleTask(String projectId, String taskId, DBTTaskScheduleConfiguration scheduleConfiguration) throws DBException;

    void removeTaskSchedule(String projectId, String taskId) throws DBException;

    List<TMTaskSchedule> getAllTaskSchedules(String projectId) throws DBException;
}
