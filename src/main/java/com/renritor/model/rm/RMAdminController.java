/*
 * Declares resource-manager administration: listing every shared project, saving and reading a
 * project's configuration text by project id and configuration path, and backing projects up and
 * restoring them. backupProject answers with a String, and restoreBackup takes a project id with a
 * backup id.
 */
package com.renritor.model.rm;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.rm.RMProject;

/**
 * Resource manager administration: shared projects, project configuration files and backups.
 */
public interface RMAdminController {

    RMProject[] listAllSharedProjects() throws DBException;

    void saveProjectConfiguration(String projectId, String configurationPath, String configuration) throws DBException;

    String readProjectConfiguration(String projectId, String configurationPath) throws DBException;

    String backupProject(String projectId) throws DBException;

    void restoreBackup(String projectId, String backupId) throws DBException;
}
