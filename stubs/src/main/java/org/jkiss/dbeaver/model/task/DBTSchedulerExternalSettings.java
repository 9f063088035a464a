// Stand-in for the host platform's DBTSchedulerExternalSettings: only the members this project uses.
package org.jkiss.dbeaver.model.task;

/**
 * Settings a scheduler keeps outside the host.
 */
public interface DBTSchedulerExternalSettings {
}
