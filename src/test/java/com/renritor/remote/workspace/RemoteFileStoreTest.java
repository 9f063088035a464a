package com.renritor.remote.workspace;

import com.renritor.remote.client.rm.RMClient;
import com.renritor.remote.filesystem.RemoteFileStore;

import example.HostPlatform;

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
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteFileStoreTest extends RemoteWorkspaceTestBase {

    @Test
    void fileStoreReadsAndWritesProjectResources() throws Exception {
        connect();
        RemoteProjectImpl project = (RemoteProjectImpl) workspace.getProjectById("u_admin");
        project.ensureOpen();
        RemoteFileStore root = HostPlatform.projectStore(project);
        try (OutputStream out = root.getChild("a.sql").openOutputStream(EFS.NONE, null)) {
            out.write("select 1".getBytes(StandardCharsets.UTF_8));
        }
        IFileStore folder = root.getChild("scripts").mkdir(EFS.NONE, null);
        assertTrue(folder.fetchInfo().isDirectory());
        assertArrayEquals(new String[]{"a.sql", "scripts"}, root.childNames(EFS.NONE, null));
        IFileInfo[] infos = root.childInfos(EFS.NONE, null);
        assertEquals(8, infos[0].getLength());
        assertTrue(infos[1].isDirectory());
        try (InputStream in = HostPlatform.projectStore(project).getChild("a.sql").openInputStream(EFS.NONE, null)) {
            assertEquals("select 1", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        RMClient rm = new RMClient(rmConfiguration(session));
        rm.setResourceContents("u_admin", "a.sql", "select 10".getBytes(StandardCharsets.UTF_8), true);
        rm.createResource("u_admin", "b.sql", false);
        ((RemoteFileStore) root.getChild("a.sql")).refresh(new VoidProgressMonitor());
        assertEquals(9, root.getChild("a.sql").fetchInfo().getLength());
        root.refresh(new VoidProgressMonitor());
        assertArrayEquals(new String[]{"a.sql", "b.sql", "scripts"}, root.childNames(EFS.NONE, null));
    }
}
