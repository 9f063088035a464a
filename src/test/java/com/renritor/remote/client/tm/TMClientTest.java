/*
 * Exercises the task-manager clients against the test server. Before each test, setup signs in and
 * writes a script into the user's project through the resource-manager client. It then saves a
 * task file holding an export task and a task of a type the server does not support. Both tests
 * build execution and info clients from the same configuration and run tasks. They then check the
 * schedules, run records, output files and logs that the server reports back.
 */
package com.renritor.remote.client.tm;

import com.renritor.remote.client.StandInServerTestBase;
import com.renritor.remote.client.dc.DCRemoteSession;
import com.renritor.remote.client.rm.RMClient;
import com.renritor.remote.client.rm.RMClientConfiguration;
import com.renritor.remote.client.rm.RemoteTaskController;
import com.renritor.remote.client.tm.client.TMClientConfiguration;
import com.renritor.remote.client.tm.client.TMTaskExecutionClient;
import com.renritor.remote.client.tm.client.TMTaskInfoClient;
import com.renritor.remote.model.tm.TMTaskRun;
import com.renritor.remote.model.tm.TMTaskSchedule;
import com.renritor.remote.model.tm.TMTaskScheduleInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jkiss.dbeaver.model.task.DBTTaskScheduleConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TMClientTest extends StandInServerTestBase {

    /**
     * Nine bytes in UTF-8, which is the size the export log must report and the content the
     * export's output file must match byte for byte.
     */
    private static final byte[] SCRIPT = "select 1;".getBytes(StandardCharsets.UTF_8);

    /**
     * Rebuilt before each test from a fresh session, so each test talks to the server with a new
     * sign-in.
     */
    private TMClientConfiguration configuration;

    /** A project with a script and two tasks in its task file: one that exports the script, one of a type not supported. */
    @BeforeEach
    void defineTasks() throws Exception {
        DCRemoteSession session = signIn("admin", "secret");
        RMClientConfiguration rmConfiguration = rmConfiguration(session);
        RMClient rm = new RMClient(rmConfiguration);
        // The project list is fetched before any resource is written; its result is not used here.
        rm.listAccessibleProjects();
        rm.setResourceContents("u_admin", "scripts/a.sql", SCRIPT, false);
        // The JSON maps task ids to definitions: "export" points at the script written above,
        // while "mail" has a type the server refuses when it is run.
        new RemoteTaskController(rmConfiguration).saveTaskConfigurationFile("u_admin", "tasks.json",
            "{\"export\":{\"type\":\"resourceExport\",\"resourcePath\":\"scripts/a.sql\"},\"mail\":{\"type\":\"sendMail\"}}");
        // The task-manager API sits under /tm/ on the same server; the session is both the
        // credentials provider and the function used to refresh an expired session.
        configuration = TMClientConfiguration.builder()
            .setApiUrl(server.getUrl() + "/tm/").setCredentialsProvider(session)
            .setRefreshSMSessionFunction(session::refreshSMSession).build();
    }

    @Test
    void tasksRunAndAreScheduled() throws Exception {
        TMTaskExecutionClient execution = new TMTaskExecutionClient(configuration);
        // Only the export type comes back, so the sendMail type in the task file is not counted as
        // supported.
        assertEquals(List.of("resourceExport"), execution.getSupportedTasks());
        execution.runTask("u_admin", "export");
        // The cron expression is read back unchanged from the first schedule below.
        execution.scheduleTask("u_admin", "export", new DBTTaskScheduleConfiguration("0 0 * * *"));
        List<TMTaskSchedule> schedules = execution.getAllTaskSchedules("u_admin");
        assertEquals("0 0 * * *", schedules.get(0).getConfiguration().getCronExpression());
        // Schedule information is typed as a general object and must be cast to read the project
        // it belongs to.
        assertEquals("u_admin", ((TMTaskScheduleInfo) schedules.get(0).getInformation()).getProjectId());
        // A project with no schedules yields an empty list rather than an error.
        assertEquals(0, execution.getAllTaskSchedules("s_other").size());
        execution.removeTaskSchedule("u_admin", "export");
        // Once the only schedule is removed, a query with a null project id also returns an empty
        // list.
        assertEquals(0, execution.getAllTaskSchedules(null).size());
    }

    @Test
    void runsAreListedWithTheirOutputAndLogs() throws Exception {
        TMTaskExecutionClient execution = new TMTaskExecutionClient(configuration);
        // Both tasks are run, and neither call throws: the mail run is recorded as a failed run
        // instead.
        execution.runTask("u_admin", "export");
        execution.runTask("u_admin", "mail");
        TMTaskInfoClient info = new TMTaskInfoClient(configuration);

        // The success and the failure are both listed for the project, giving 2 runs.
        assertEquals(2, info.getAllTaskRuns("u_admin").length);
        TMTaskRun run = info.getLatestTaskRun("u_admin", "export");
        assertTrue(run.isRunSuccess());
        assertEquals("admin", run.getStartUser());
        // Fetching the run by its id returns the same run as the latest one, compared by start
        // time.
        assertEquals(run.getStartTime(), info.getTaskRun("u_admin", "export", run.getId()).getStartTime());
        assertEquals("a.sql", run.getOutputFiles()[0].getFileName());
        // The output file's bytes equal the script, so the export copies the resource unchanged.
        assertArrayEquals(SCRIPT, info.readTaskOutputFile("u_admin", "export", run.getId(), "a.sql").readAllBytes());
        String logs = new String(info.readTaskRunLogs("u_admin", "export", run.getId()).readAllBytes(), StandardCharsets.UTF_8);
        // 9 bytes is the UTF-8 length of "select 1;".
        assertTrue(logs.contains("Exported scripts/a.sql (9 bytes)"));

        // The mail task has a single run, so index 0 of its per-task listing is that failed run.
        TMTaskRun failed = info.getAllTaskRuns("u_admin", "mail")[0];
        assertFalse(failed.isRunSuccess());
        assertEquals("Unsupported task type \"sendMail\"", failed.getErrorMessage());
    }
}
