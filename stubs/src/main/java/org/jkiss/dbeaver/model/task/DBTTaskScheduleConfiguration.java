// Stand-in for the host platform's DBTTaskScheduleConfiguration: only the members this project uses.
package org.jkiss.dbeaver.model.task;

public class DBTTaskScheduleConfiguration {

    private final String cronExpression;

    public DBTTaskScheduleConfiguration(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getCronExpression() {
        return cronExpression;
    }
}
