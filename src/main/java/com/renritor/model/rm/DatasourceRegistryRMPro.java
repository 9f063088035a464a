package com.renritor.model.rm;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.registry.DataSourceRegistry;

/**
 * The connections of a remote project. The host's registry loads and saves them through the
 * project's resource manager; this project only creates it for each remote project.
 */
public class DatasourceRegistryRMPro extends DataSourceRegistry {

    public DatasourceRegistryRMPro(@NotNull DBPProject project, @NotNull RMController rmController, @NotNull DBPPreferenceStore preferenceStore) {
    }
}
