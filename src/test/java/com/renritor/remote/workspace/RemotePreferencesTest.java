/*
 * Checks the preference store the platform uses once it is connected. Server-wide settings act as
 * defaults, user parameters override them, and saving writes the user's values back to the server.
 * On a 24.0.0 server the values stay local. The network-profile adapter resolves to the resource
 * controller on a connected workspace, but to nothing on an unconnected one or on a 26.2.2 server.
 */
package com.renritor.remote.workspace;

import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.dc.DCConfigurationClient;
import com.renritor.remote.client.dc.DCRemoteSecurityController;

import example.HostPlatform;

import java.util.Map;

import org.eclipse.core.runtime.Adapters;
import org.jkiss.dbeaver.model.net.DBWNetworkProfileUsageProvider;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemotePreferencesTest extends RemoteWorkspaceTestBase {

    @Test
    void preferencesComeFromTheServerAndAreSavedForTheUser() throws Exception {
        // The common configuration is written before connect, so the store finds it when it loads.
        new DCConfigurationClient(DCClientConfiguration.builder(signIn("admin", "secret")).build())
            .updateCommonConfiguration(Map.of("editor.font", "mono", "editor.tabs", "4"));
        DCRemoteSecurityController user = adminController();
        // The user parameter overrides the common value 4 with 2.
        user.setCurrentUserParameter("editor.tabs", "2");
        connect();
        RemoteUserPreferenceStore store = platform.getPreferenceStore();
        assertEquals("mono", store.getString("editor.font"));
        // A value taken from the common configuration counts as a default.
        assertTrue(store.isDefault("editor.font"));
        assertEquals("2", store.getString("editor.tabs"));

        // The font becomes a user value, while tabs set back to the common 4 must lose their user
        // parameter on save.
        store.setValue("editor.font", "serif");
        store.setValue("editor.tabs", "4");
        assertEquals("4", store.getString("editor.tabs"));
        store.save();
        assertFalse(store.needsSaving());
        assertEquals("serif", user.getCurrentUserParameters().get("editor.font"));
        assertNull(user.getCurrentUserParameters().get("editor.tabs"));
    }

    @Test
    void serversBefore2401KeepPreferencesLocal() throws Exception {
        // 24.0.0 is too old for server-side preferences: the saved value is readable locally but
        // never reaches the user's parameters.
        server.setServerVersion("24.0.0");
        connect();
        RemoteUserPreferenceStore store = platform.getPreferenceStore();
        store.setValue("editor.font", "serif");
        store.save();
        assertEquals("serif", store.getString("editor.font"));
        assertFalse(adminController().getCurrentUserParameters().containsKey("editor.font"));
    }

    @Test
    void networkProfilesAreTheResourceManagersFromServer2623() throws Exception {
        HostPlatform.Workspace unconnected = HostPlatform.start(folder.resolve("unconnected")).getWorkspace();
        // A workspace that never connected has no provider.
        assertNull(Adapters.adapt(unconnected, DBWNetworkProfileUsageProvider.class));
        connect();
        assertSame(workspace.getResourceController(), Adapters.adapt(workspace, DBWNetworkProfileUsageProvider.class));
        // Reconnecting to a 26.2.2 server makes the same adapter call return null.
        server.setServerVersion("26.2.2");
        connect();
        assertNull(Adapters.adapt(workspace, DBWNetworkProfileUsageProvider.class));
    }
}
