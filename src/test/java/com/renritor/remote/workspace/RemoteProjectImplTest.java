/*
 * Checks the cache of resources and their properties that a remote project keeps. Resources and
 * properties are written directly through a resource-manager client and then read through the
 * project. Property changes made through the project must also show up on the server. Adding a
 * path to the cache fails when the server lacks it or when it is already cached.
 */
package com.renritor.remote.workspace;

import com.renritor.remote.client.rm.RMClient;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteProjectImplTest extends RemoteWorkspaceTestBase {

    @Test
    void projectCachesItsResourcesAndTheirProperties() throws Exception {
        connect();
        RMClient rm = new RMClient(rmConfiguration(session));
        rm.setResourceContents("u_admin", "scripts/a.sql", "select 1".getBytes(StandardCharsets.UTF_8), false);
        rm.setResourceProperty("u_admin", "scripts/a.sql", "folder", "reports");
        RemoteProjectImpl project = (RemoteProjectImpl) workspace.getProjectById("u_admin");
        // The user's own u_ project counts as private.
        assertTrue(project.isPrivateProject());

        assertTrue(project.isResourceExists(new Path("scripts/a.sql")));
        assertEquals("reports", project.getResourceProperty("scripts/a.sql", "folder"));
        // The filter also asks for owner=none, which a.sql does not have, yet a.sql is still
        // found.
        assertArrayEquals(new String[]{"scripts/a.sql"}, project.findResources(Map.of("folder", "reports", "owner", "none")));
        assertEquals("scripts", project.getResourcePath(project.getRootResource().getFolder(new Path("scripts"))));

        // setResourceProperty adds one key to the existing map.
        project.setResourceProperty("scripts/a.sql", "owner", "ann");
        assertEquals(Map.of("folder", "reports", "owner", "ann"), project.getResourceProperties("scripts/a.sql"));
        // setResourceProperties replaces the whole map, which drops "folder".
        project.setResourceProperties("scripts/a.sql", Map.of("owner", "bob"));
        assertEquals(Map.of("owner", "bob"), project.getResourceProperties("scripts/a.sql"));
        assertEquals(Map.of("owner", "bob"), rm.getResource("u_admin", "scripts/a.sql").getProperties());

        rm.createResource("u_admin", "scripts/b.sql", false);
        // b.sql exists on the server but must be added to the cache before the project reports it.
        project.addNewResourceToCache(new Path("scripts/b.sql"));
        assertTrue(project.isResourceExists(new Path("scripts/b.sql")));
        // Fails for a path the server does not have, and again for b.sql, which is already cached.
        assertThrows(DBException.class, () -> project.addResourceToCache(new Path("nowhere/c.sql"), false));
        assertThrows(DBException.class, () -> project.addResourceToCache(new Path("scripts/b.sql"), false));

        // Renaming changes both the local name and the name the server returns.
        project.updateProject("Mine", "own scripts");
        assertEquals("Mine", project.getName());
        assertEquals("Mine", rm.getProject("u_admin", false, false).getName());
    }
}
