package com.renritor.remote.client.rm;

import com.renritor.remote.client.StandInServerTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.rm.RMEvent;
import org.jkiss.dbeaver.model.rm.RMEventManager;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMProjectInfo;
import org.jkiss.dbeaver.model.rm.RMResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RMClientTest extends StandInServerTestBase {

    /** A resource manager configuration for a session signed in as the admin, as the workspace builds it. */
    private RMClientConfiguration configuration() throws DBException {
        // Each call signs in again, so every controller built from the result has its own session.
        return rmConfiguration(signIn("admin", "secret"));
    }

    @Test
    void projectsAreCreatedChangedBackedUpAndDeleted() throws Exception {
        RMClient rm = new RMClient(configuration());
        List<RMEvent> events = new ArrayList<>();
        RMEventManager.RMEventListener listener = events::add;
        // The listener is registered statically, so it is removed in finally to keep it from
        // collecting events in other tests even when an assertion fails.
        RMEventManager.addEventListener(listener);
        try {
            RMProject project = rm.createProject("sales", "Sales reports");
            assertEquals(RMEvent.Action.PROJECT_ADD, events.get(0).getAction());
            assertEquals(project.getId(), events.get(0).getProject().getId());
        } finally {
            RMEventManager.removeEventListener(listener);
        }
        // The new project is addressed as s_sales from here on; the admin's own u_admin is listed
        // beside it.
        assertEquals(Set.of("u_admin", "s_sales"), Stream.of(rm.listAccessibleProjects()).map(RMProject::getId).collect(Collectors.toSet()));
        assertEquals(1, rm.listAllSharedProjects().length);
        assertEquals("Q1", rm.updateProject("s_sales", new RMProjectInfo("Q1", "First quarter")).getName());
        assertEquals("First quarter", rm.getProject("s_sales", false, false).getDescription());
        rm.setProjectProperty("s_sales", "color", "green");
        assertEquals("green", rm.getProjectProperty("s_sales", "color"));

        // Two connections are sent; pg is filed in folder prod.
        rm.createProjectDataSources("s_sales",
            "{\"connections\":{\"pg\":{\"name\":\"Postgres\",\"folder\":\"prod\"},\"my\":{\"name\":\"MySQL\"}}}", List.of("pg"));
        assertTrue(rm.updateProjectDataSources("s_sales", "{\"connections\":{\"my\":{\"name\":\"MySQL\"}}}", null));
        rm.createProjectDataSourceFolder("s_sales", "prod");
        rm.moveProjectDataSourceFolder("s_sales", "prod", "live");
        // Renaming the folder from prod to live also moves pg into it, as its stored folder shows.
        assertTrue(rm.getProjectsDataSources("s_sales", new String[]{"pg"}).contains("\"folder\":\"live\""));
        // The backup is taken while both connections exist, before the deletions below.
        String backupId = rm.backupProject("s_sales");
        // Deleting the live folder with the flag set also removes pg inside it, and my is deleted
        // next, so Postgres is gone.
        rm.deleteProjectDataSourceFolders("s_sales", new String[]{"live"}, true);
        rm.deleteProjectDataSources("s_sales", new String[]{"my"});
        assertFalse(rm.getProjectsDataSources("s_sales", null).contains("Postgres"));
        // Restoring the backup brings back the data sources it held, Postgres among them.
        rm.restoreBackup("s_sales", backupId);
        assertTrue(rm.getProjectsDataSources("s_sales", null).contains("Postgres"));

        rm.saveProjectConfiguration("s_sales", "settings.json", "{\"a\":1}");
        assertEquals("{\"a\":1}", rm.readProjectConfiguration("s_sales", "settings.json"));
        assertTrue(rm.ping().startsWith("pong"));
        rm.deleteProject("s_sales");
        // A deleted project reads as null rather than raising an error.
        assertNull(rm.getProject("s_sales", false, false));
    }

    @Test
    void resourcesAreListedMovedReadAndWrittenByteForByte() throws Exception {
        RMClient rm = new RMClient(configuration());
        // The result is discarded; the call is made before the first use of u_admin, as in the
        // other tests here.
        rm.listAccessibleProjects();
        rm.createResource("u_admin", "scripts", true);
        // Non-ASCII characters and a newline check that the bytes come back unchanged, with no
        // re-encoding.
        byte[] script = "select 'naïve €' from dual;\n".getBytes(StandardCharsets.UTF_8);
        // The call returns the path of the resource it wrote.
        assertEquals("scripts/report.sql", rm.setResourceContents("u_admin", "scripts/report.sql", script, false));
        assertArrayEquals(script, rm.getResourceContents("u_admin", "scripts/report.sql"));
        // Empty content is accepted, which gives the folder a second child for the listing below.
        rm.setResourceContents("u_admin", "scripts/draft.txt", new byte[0], false);

        rm.setResourceProperty("u_admin", "scripts/report.sql", "owner", "ann");
        rm.setResourceProperties("u_admin", "scripts/draft.txt", Map.of("tag", "wip"));
        assertEquals("ann", rm.getResource("u_admin", "scripts/report.sql").getProperties().get("owner"));
        // The "*.sql" pattern keeps report.sql and leaves out draft.txt.
        assertEquals(List.of("report.sql"), List.of(rm.listResources("u_admin", "scripts", "*.sql", true, false, false))
            .stream().map(RMResource::getName).toList());
        // The last flag asks for children, so the scripts folder arrives with its two files.
        RMResource scripts = rm.listResources("u_admin", null, null, false, false, true)[0];
        assertEquals(2, scripts.getChildren().length);

        rm.moveResource("u_admin", "scripts", "sql");
        // The path runs from the project root down, folder first, then the file.
        RMResource[] path = rm.getResourcePath("u_admin", "sql/report.sql");
        assertEquals(List.of("sql", "report.sql"), List.of(path).stream().map(RMResource::getName).toList());
        // The length is the byte count, which here is larger than the character count because of
        // the multi-byte characters.
        assertEquals(script.length, path[1].getLength());
        // The recursive delete removes the folder with its contents, leaving the project empty.
        rm.deleteResource("u_admin", "sql", true);
        assertEquals(0, rm.listResources("u_admin", null, null, false, false, false).length);
    }

    @Test
    void aRefusedCallReachesTheCallerWithTheServerMessage() throws Exception {
        RMClient rm = new RMClient(configuration());
        rm.listAccessibleProjects();
        rm.setResourceContents("u_admin", "a.sql", new byte[]{1}, false);
        // Without the overwrite flag, writing to an existing resource is refused with the server's
        // message; with it, the same write succeeds.
        DBException refused = assertThrows(DBException.class,
            () -> rm.setResourceContents("u_admin", "a.sql", new byte[]{2}, false));
        assertEquals("Resource a.sql already exists", refused.getMessage());
        rm.setResourceContents("u_admin", "a.sql", new byte[]{2}, true);
        rm.createResource("u_admin", "dir/x.sql", false);
        // A folder that still holds a file is refused unless deletion is recursive.
        DBException notEmpty = assertThrows(DBException.class, () -> rm.deleteResource("u_admin", "dir", false));
        assertEquals("Folder dir is not empty", notEmpty.getMessage());
    }

    @Test
    void dataConfigurationAndTaskFilesAreKept(@TempDir Path localConfig) throws Exception {
        RMClientConfiguration configuration = configuration();
        RemoteFileController files = new RemoteFileController(configuration);
        byte[] data = {0, 1, 2, (byte) 0xFF};
        // Saved with backslashes and loaded with forward slashes, so path separators are treated
        // alike.
        files.saveFileData("drivers", "jdbc\\pg\\driver.jar", data);
        files.saveFileData("drivers", "jdbc/readme.txt", new byte[]{7});
        assertArrayEquals(data, files.loadFileData("drivers", "jdbc/pg/driver.jar"));
        assertArrayEquals(new String[]{"pg", "readme.txt"}, files.listFiles("drivers", "jdbc"));
        // The recursive delete of jdbc also removes the nested pg folder and its file.
        files.deleteFile("drivers", "jdbc", true);
        assertEquals(0, files.listFiles("drivers", "jdbc/pg").length);

        RemoteConfigurationController configs = new RemoteConfigurationController(configuration, localConfig);
        configs.saveConfigurationFile("ui/layout.json", "{}");
        // Plain and secure files with the same name are kept apart, each returning its own
        // content.
        configs.saveSecureConfigurationFile("ui/layout.json", "{\"secret\":true}");
        assertEquals("{}", configs.loadConfigurationFile("ui/layout.json"));
        assertEquals("{\"secret\":true}", configs.loadSecureConfigurationFile("ui/layout.json"));

        // The result is discarded; this runs before the task controller uses u_admin.
        new RMClient(configuration).listAccessibleProjects();
        RemoteTaskController tasks = new RemoteTaskController(configuration);
        tasks.saveTaskConfigurationFile("u_admin", "tasks.json", "{\"t1\":{\"type\":\"export\"}}");
        assertEquals("{\"t1\":{\"type\":\"export\"}}", tasks.loadTaskConfigurationFile("u_admin", "tasks.json"));
        // One task's entry is read out of the stored file by its id, giving just its JSON object.
        assertEquals("{\"type\":\"export\"}", tasks.loadTaskConfiguration("u_admin", "t1", "tasks.json"));
    }

    @Test
    void legacyServersGetDataFilesEncryptedWithTheSessionIdWhileTheServerKeepsThemPlain() throws Exception {
        // 25.0.2 makes the client treat the server as legacy for data files.
        server.setServerVersion("25.0.2");
        byte[] data = "plain bytes".getBytes(StandardCharsets.UTF_8);
        // Saving and loading go through separate sign-ins, so they run under different sessions,
        // yet the bytes must match.
        new RemoteFileController(configuration()).saveFileData("keys", "k.bin", data);
        assertArrayEquals(data, new RemoteFileController(configuration()).loadFileData("keys", "k.bin"));

        // After the version moves past the gate, the file saved under the older version still
        // reads back unchanged.
        server.setServerVersion("26.3.0");
        assertArrayEquals(data, new RemoteFileController(configuration()).loadFileData("keys", "k.bin"));
    }
}
