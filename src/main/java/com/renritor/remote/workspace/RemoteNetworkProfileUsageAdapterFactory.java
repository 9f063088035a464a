/*
 * Supplies a network profile usage provider for remote desktop workspaces by delegating to the
 * workspace's resource controller. It answers only when the resource client configuration carries
 * a server API that is not legacy relative to 26.2.3; in every other case it returns null.
 */
package com.renritor.remote.workspace;

import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.remote.client.rm.RMClientConfiguration;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.net.DBWNetworkProfileUsageProvider;

/**
 * Remote network profile usage adapter factory keeping legacy server behavior disabled.
 */
public final class RemoteNetworkProfileUsageAdapterFactory implements IAdapterFactory {

    /**
     * The single adapter type this factory declares, returned by getAdapterList.
     */
    private static final Class<?>[] ADAPTERS = {DBWNetworkProfileUsageProvider.class};

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        // Any other adaptable object or adapter type yields null at once.
        if (!(adaptableObject instanceof DesktopWorkspaceRemote workspace) ||
            adapterType != DBWNetworkProfileUsageProvider.class
        ) {
            return null;
        }

        final RMClientConfiguration configuration = workspace.getRmClientConfiguration();
        // A workspace without a resource client configuration, such as one never initialized, has
        // no server API and gets null.
        final SMServerAPI serverAPI = configuration == null ? null : configuration.getServerAPI();

        if (serverAPI == null || SMClientUtils.isServerLegacy(serverAPI, "26.2.3")) {
            return null;
        }

        // Request delegation to the Resource Manager client adapter.
        return adapterType.cast(DBUtils.getAdapter(DBWNetworkProfileUsageProvider.class, workspace.getResourceController()));
    }

    @Override
    public Class<?>[] getAdapterList() {
        return ADAPTERS;
    }
}
