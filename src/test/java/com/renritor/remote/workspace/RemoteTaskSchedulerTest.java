/*
 * Checks the scheduler that keeps task schedules on the server's task manager. A task file with
 * one export task is saved to the user's project. A minimal task is built whose handler reports
 * two connections, one with its own credentials and one with shared credentials. The test checks
 * the scheduler's name and features and the warning canSchedule returns. It also checks that an
 * unsupported task type is refused, and runs one schedule through setting, reading and removing.
 */
package com.renritor.remote.workspace;

import com.renritor.remote.client.rm.RemoteTaskController;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskHandler;
import org.jkiss.dbeaver.model.task.DBTTaskInfoCollector;
import org.jkiss.dbeaver.model.task.DBTTaskScheduleConfiguration;
import org.jkiss.dbeaver.model.task.DBTTaskType;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteTaskSchedulerTest extends RemoteWorkspaceTestBase {

    /** A task as the host hands it to the scheduler. */
    private static DBTTask task(DBPProject project, String id, String typeId, DBTTaskHandler handler) {
        // Only the id and the handler are supplied; the scheduler reaches the handler through the
        // type.
        DBTTaskType type = new DBTTaskType() {
            @Override
            public String getId() {
                return typeId;
            }

            @Override
            public DBTTaskHandler createHandler() {
                return handler;
            }
        };
        // The task exposes just its id, project and type, which is all the scheduler reads here.
        return new DBTTask() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public DBPProject getProject() {
                return project;
            }

            @Override
            public DBTTaskType getType() {
                return type;
            }
        };
    }

    @Test
    void schedulerKeepsSchedulesOnTheTaskManager() throws Exception {
        connect();
        new RemoteTaskController(rmConfiguration(session)).saveTaskConfigurationFile("u_admin", "tasks.json",
            "{\"export\":{\"type\":\"resourceExport\",\"resourcePath\":\"a.sql\"}}");
        // The first connection has its own user name, while the second has shared credentials.
        DataSourceDescriptor own = new DataSourceDescriptor("ds1", "Sales", null, null);
        own.getConnectionConfiguration().setUserName("ann");
        DataSourceDescriptor shared = new DataSourceDescriptor("ds2", "Stock", null, null);
        shared.getConnectionConfiguration().setUserName("team");
        shared.setSharedCredentials(true);
        DBPProject project = workspace.getProjectById("u_admin");
        DBTTask export = task(project, "export", "resourceExport",
            (DBTTaskInfoCollector) (task, info) -> info.getDataSources().addAll(List.of(own, shared)));

        RemoteTaskScheduler scheduler = new RemoteTaskScheduler();
        assertEquals("Remote task scheduler", scheduler.getSchedulerName());
        // The weekly start-date feature is supported, but yearly frequency is not.
        assertTrue(scheduler.supportsFeature("frequency.weekly.startDate"));
        assertFalse(scheduler.supportsFeature("frequency.yearly"));
        List<String> warnings = new ArrayList<>();
        // Scheduling is allowed, but the warning ends with a line for "Sales" only, the connection
        // without shared credentials, while "Stock" is left out.
        assertTrue(scheduler.canSchedule(export, warnings));
        assertTrue(warnings.get(0).endsWith("\n - \"Sales\""), warnings.get(0));
        // A task of type sendMail, which the task manager does not support, cannot be scheduled.
        assertFalse(scheduler.canSchedule(task(project, "mail", "sendMail", null), new ArrayList<>()));

        // The cron string is stored on the task manager and read back unchanged.
        scheduler.setTaskSchedule(export, new DBTTaskScheduleConfiguration("0 0 * * *"));
        assertEquals("0 0 * * *", scheduler.getScheduledTaskConfiguration(export).getCronExpression());
        assertEquals(1, scheduler.getAllScheduledTasks().size());
        // The info passed for removal comes from the scheduler itself; afterwards the lookup
        // returns null and the list is empty.
        scheduler.removeTaskSchedule(export, scheduler.getScheduledTaskInfo(export));
        assertNull(scheduler.getScheduledTaskInfo(export));
        assertEquals(0, scheduler.getAllScheduledTasks().size());
    }
}
