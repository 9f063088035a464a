/*
 * Checks the file store behind a project's root folder, as the host's file system resolves it.
 * Each test opens a project and gets the store from the root's location URI. It then writes files,
 * creates folders, lists children and reads content back. Changes made directly through a
 * resource-manager client show up only after refresh is called on the affected store. Deleting the
 * root store deletes the whole project.
 */
package com.renritor.remote.workspace;

import com.renritor.remote.client.rm.RMClient;
import com.renritor.remote.filesystem.RemoteFileStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteFileStoreTest extends RemoteWorkspaceTestBase {

    /** The store the project's root folder links to, as the host's file system finds it. */
    private static IFileStore rootStore(RemoteProjectImpl project) throws Exception {
        // The project is opened first so its root resource has a location URI to resolve.
        project.ensureOpen();
        return EFS.getStore(project.getRootResource().getLocationURI());
    }

    private static void write(IFileStore store, String text) throws Exception {
        try (OutputStream out = store.openOutputStream(EFS.NONE, null)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(IFileStore store) throws Exception {
        try (InputStream in = store.openInputStream(EFS.NONE, null)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void fileSystemReadsAndWritesProjectResources() throws Exception {
        connect();
        IFileStore root = rootStore((RemoteProjectImpl) workspace.getProjectById("u_admin"));
        // "select 1" is 8 bytes in UTF-8, the length checked on the first child info below.
        write(root.getChild("a.sql"), "select 1");
        // mkdir returns the store it created, so scripts and then daily are made one level at a
        // time in a chain.
        IFileStore daily = root.getChild("scripts").mkdir(EFS.NONE, null).getChild("daily").mkdir(EFS.NONE, null);
        assertTrue(daily.fetchInfo().isDirectory());
        write(daily.getChild("b.sql"), "select 2");
        // Listed as a.sql, then scripts; the infos below come in the same order, so index 0 is the
        // file and index 1 is the folder.
        assertArrayEquals(new String[]{"a.sql", "scripts"}, root.childNames(EFS.NONE, null));
        assertArrayEquals(new String[]{"b.sql"}, daily.childNames(EFS.NONE, null));
        IFileInfo[] infos = root.childInfos(EFS.NONE, null);
        assertEquals(8, infos[0].getLength());
        assertTrue(infos[1].isDirectory());
        // Resolving the child's URI again through the file system gives a store that reads back
        // what was written.
        assertEquals("select 2", read(EFS.getStore(daily.getChild("b.sql").toURI())));

        RMClient rm = new RMClient(rmConfiguration(session));
        // The server now holds 9 bytes for a.sql, while the cached store still reports 8 until it
        // is refreshed.
        rm.setResourceContents("u_admin", "a.sql", "select 10".getBytes(StandardCharsets.UTF_8), true);
        rm.createResource("u_admin", "b.sql", false);
        ((RemoteFileStore) root.getChild("a.sql")).refresh(new VoidProgressMonitor());
        assertEquals(9, root.getChild("a.sql").fetchInfo().getLength());
        ((RemoteFileStore) root).refresh(new VoidProgressMonitor());
        // Refreshing the root makes b.sql, created on the server, appear between a.sql and
        // scripts.
        assertArrayEquals(new String[]{"a.sql", "b.sql", "scripts"}, root.childNames(EFS.NONE, null));
    }

    @Test
    void projectRootStoreDeletesTheProject() throws Exception {
        connect();
        // Deleting a project's root store removes the project itself from the resource controller.
        rootStore((RemoteProjectImpl) workspace.createProject("Scratch", null)).delete(EFS.NONE, null);
        assertNull(workspace.getResourceController().getProject("s_Scratch", false, false));
    }
}
