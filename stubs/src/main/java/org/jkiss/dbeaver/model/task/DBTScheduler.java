// Stand-in for the host platform's DBTScheduler: only the members this project uses.
package org.jkiss.dbeaver.model.task;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Runs tasks on a schedule.
 */
public interface DBTScheduler {

    enum RecurrenceType {
        Interval
    }

    String getSchedulerName();

    boolean supportsFeature(String feature);

    RecurrenceType getRecurrenceType();

    List<DBTTaskScheduleInfo> getAllScheduledTasks() throws DBException;

    DBTTaskScheduleInfo getScheduledTaskInfo(DBTTask task);

    DBTTaskScheduleConfiguration getScheduledTaskConfiguration(DBTTask task) throws DBException;

    /** Whether the task can be scheduled; what may not work as expected goes to the warnings. */
    boolean canSchedule(DBTTask task, List<String> warnings) throws DBException;

    boolean setTaskSchedule(DBTTask task, DBTTaskScheduleConfiguration scheduleConfiguration) throws DBException;

    void removeTaskSchedule(DBTTask task, DBTTaskScheduleInfo scheduleInfo) throws DBException;

    void refreshScheduledTasks(DBRProgressMonitor monitor);

    DBTSchedulerExternalSettings openSchedulerSettings();
}
