// Stand-in for the host platform's DBTTaskInfoCollector: only the members this project uses.
package org.jkiss.dbeaver.model.task;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

/**
 * A task handler that tells what a task uses.
 */
public interface DBTTaskInfoCollector extends DBTTaskHandler {

    void collectTaskInfo(DBTTask task, TaskInformation information);

    /** What a task uses: its connections. */
    class TaskInformation {
        private final List<DBPDataSourceContainer> dataSources = new ArrayList<>();

        public List<DBPDataSourceContainer> getDataSources() {
            return dataSources;
        }
    }
}
