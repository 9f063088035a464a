// Stand-in for the host platform's DBTTaskScheduleInfo: only the members this project uses.
package org.jkiss.dbeaver.model.task;

public interface DBTTaskScheduleInfo {
}
