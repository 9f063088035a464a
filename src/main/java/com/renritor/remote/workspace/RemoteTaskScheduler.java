/*
 * Implements the platform task scheduler by delegating to a TMTaskExecutionService taken from the
 * remote desktop workspace. Per-task lookups read from a cached list of all schedules, held in
 * schedules. Setting or removing a schedule through this class, or a refresh, clears that list,
 * and the next lookup reloads it. Before answering whether a task can be scheduled, canSchedule
 * adds warnings for data sources whose private credentials the server side cannot use.
 */
package com.renritor.remote.workspace;

import com.renritor.remote.model.tm.TMTaskExecutionService;
import com.renritor.remote.model.tm.TMTaskSchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.osgi.util.NLS;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.model.task.DBTScheduler;
import org.jkiss.dbeaver.model.task.DBTSchedulerExternalSettings;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskHandler;
import org.jkiss.dbeaver.model.task.DBTTaskInfoCollector;
import org.jkiss.dbeaver.model.task.DBTTaskScheduleConfiguration;
import org.jkiss.dbeaver.model.task.DBTTaskScheduleInfo;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

public class RemoteTaskScheduler implements DBTScheduler {
    private static final Log log = Log.getLog(RemoteTaskScheduler.class);

    private final TMTaskExecutionService executionService;
    /**
     * Cached copy of all schedules, used by getTaskSchedule; null means not loaded yet or
     * invalidated.
     */
    private List<TMTaskSchedule> schedules;

    public RemoteTaskScheduler() throws DBException {
        // Requires the platform workspace to be a DesktopWorkspaceRemote; any other workspace type
        // fails the cast.
        DesktopWorkspaceRemote workspace = (DesktopWorkspaceRemote) DBWorkbench.getPlatform().getWorkspace();

        // May be null; getExecutionService turns that into a DBException when the service is
        // needed.
        this.executionService = workspace.getTaskExecutionService();
    }

    @Override
    public String getSchedulerName() {
        return RemoteWorkspaceMessages.remote_scheduler_name;
    }

    @Override
    public boolean supportsFeature(String feature) {
        // Exactly these twelve frequency keys return true and any other key returns false; a null
        // feature throws NullPointerException from the String switch.
        switch (feature) {
            case "frequency.minutely":
            case "frequency.minutely.startDatetime":
            case "frequency.hourly":
            case "frequency.hourly.startDatetime":
            case "frequency.daily":
            case "frequency.daily.startDate":
            case "frequency.weekly":
            case "frequency.weekly.startDate":
            case "frequency.onetime":
            case "frequency.onetime.startDatetime":
            case "frequency.monthly":
            case "frequency.monthly.startDate":
            return true;
            default:
            return false;
        }
    }

    @Override
    public RecurrenceType getRecurrenceType() {
        return RecurrenceType.Interval;
    }

    @Override
    public List<DBTTaskScheduleInfo> getAllScheduledTasks() throws DBException {
        // Always queries the service, bypassing the schedules cache, and wraps any failure in
        // DBException.
        try {
            List<TMTaskSchedule> allTaskSchedules = executionService.getAllTaskSchedules(null);
            return allTaskSchedules.stream().map(TMTaskSchedule::getInformation).collect(Collectors.toList());
        } catch (Exception e) {
            throw new DBException("Error retrieving scheduled tasks", e);
        }
    }

    @Override
    public DBTTaskScheduleInfo getScheduledTaskInfo(DBTTask task) {
        // Lookup errors are logged and reported as null, the same result as a task with no
        // schedule.
        try {
            TMTaskSchedule schedule = getTaskSchedule(task);
            return schedule != null ? schedule.getInformation() : null;
        } catch (DBException e) {
            log.error("Error retrieving schedule information for task " + task, e);
            return null;
        }
    }

    @Override
    public DBTTaskScheduleConfiguration getScheduledTaskConfiguration(DBTTask task) throws DBException {
        // Unlike getScheduledTaskInfo, this lets lookup errors reach the caller.
        TMTaskSchedule schedule = getTaskSchedule(task);

        return schedule != null ? schedule.getConfiguration() : null;
    }

    @Override
    public boolean canSchedule(DBTTask task, List<String> warnings) throws DBException {
        // A fresh handler is created only to collect task information; only handlers implementing
        // DBTTaskInfoCollector can add warnings.
        DBTTaskHandler taskHandler = task.getType().createHandler();
        if (taskHandler instanceof DBTTaskInfoCollector) {
            validateTaskForSchedulingPossibility(task, (DBTTaskInfoCollector) taskHandler, warnings);
        }
        // Warnings do not change the answer: a task can be scheduled exactly when the service
        // lists its type id as supported.
        return getExecutionService().getSupportedTasks().contains(task.getType().getId());
    }

    private TMTaskExecutionService getExecutionService() throws DBException {
        if (executionService == null) {
            throw new DBException("No scheduler execution service is available");
        }
        return executionService;
    }

    private void validateTaskForSchedulingPossibility(
        DBTTask task,
        DBTTaskInfoCollector infoCollector,
        List<String> warnings) throws DBException {
        DBTTaskInfoCollector.TaskInformation info = new DBTTaskInfoCollector.TaskInformation();
        infoCollector.collectTaskInfo(task, info);
        if (!info.getDataSources().isEmpty()) {
            DBSSecretController secretController = DBSSecretController.getProjectSecretController(task.getProject());
            List<DBPDataSourceContainer> naDataSources = new ArrayList<>();
            for (DBPDataSourceContainer ds : info.getDataSources()) {
                // Secrets come from the task project's controller first, so the user name check
                // below sees the stored credentials.
                ds.resolveSecrets(secretController);
                ds.getOrigin();
                // Private (non-shared) credentials are not available to the remote scheduler
                if (!ds.isSharedCredentials() && !CommonUtils.isEmpty(ds.getConnectionConfiguration().getUserName())) {
                    naDataSources.add(ds);
                }
            }

            if (!naDataSources.isEmpty()) {
                // Quotes each data source name and puts them one per line after a dash before
                // binding the list into the message.
                warnings.add(NLS.bind(RemoteWorkspaceMessages.remote_scheduler_shared_credentials_warning,
                    naDataSources.stream()
                        .map(ds -> "\"" + ds.getName() + "\"")
                        .collect(Collectors.joining("\n - "))
                ));
            }
        }
    }

    @Override
    public boolean setTaskSchedule(DBTTask task, DBTTaskScheduleConfiguration scheduleConfiguration) throws DBException {
        // Returns true whenever the service call returns; failures arrive as DBException instead.
        getExecutionService().scheduleTask(task.getProject().getId(), task.getId(), scheduleConfiguration);
        schedules = null; // Invalidate cache
        return true;
    }

    @Override
    public void removeTaskSchedule(DBTTask task, DBTTaskScheduleInfo scheduleInfo) throws DBException {
        getExecutionService().removeTaskSchedule(task.getProject().getId(), task.getId());
        schedules = null; // Invalidate cache
    }

    @Override
    public void refreshScheduledTasks(DBRProgressMonitor monitor) {
        // Invalidate cache
        schedules = null;
    }

    @Override
    public DBTSchedulerExternalSettings openSchedulerSettings() {
        // no settings yet
        return null;
    }

    /**
     * Loads and copies all schedules on first use after an invalidation, then matches on task id
     * alone, returning the first hit or null.
     */
    private TMTaskSchedule getTaskSchedule(DBTTask task) throws DBException {
        if (schedules == null) {
            schedules = new ArrayList<>(getExecutionService().getAllTaskSchedules(null));
        }

        for (TMTaskSchedule info : schedules) {
            if (info.getTaskId().equals(task.getId())) {
                return info;
            }
        }
        return null;
    }
}
