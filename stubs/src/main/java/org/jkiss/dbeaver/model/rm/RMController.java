// Stand-in for the host platform's RMController: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;

/**
 * The resource manager: projects, their data sources, and their resources.
 */
public interface RMController {

    RMProject[] listAccessibleProjects() throws DBException;

    RMProject createProject(String name, String description) throws DBException;

    RMProject updateProject(String projectId, RMProjectInfo projectInfo) throws DBException;

    void deleteProject(String projectId) throws DBException;

    RMProject getProject(String projectId, boolean readResources, boolean readProperties) throws DBException;

    Object getProjectProperty(String projectId, String propName) throws DBException;

    void setProjectProperty(String projectId, String propName, Object propValue) throws DBException;

    String getProjectsDataSources(String projectId, String[] dataSourceIds) throws DBException;

    void createProjectDataSources(String projectId, String configuration, List<String> dataSourceIds) throws DBException;

    boolean updateProjectDataSources(String projectId, String configuration, List<String> dataSourceIds) throws DBException;

    void deleteProjectDataSources(String projectId, String[] dataSourceIds) throws DBException;

    void createProjectDataSourceFolder(String projectId, String folderPath) throws DBException;

    void deleteProjectDataSourceFolders(String projectId, String[] folderPaths, boolean dropContents) throws DBException;

    void moveProjectDataSourceFolder(String projectId, String oldPath, String newPath) throws DBException;

    RMResource[] listResources(String projectId, String folder, String nameMask,
                               boolean readProperties, boolean readHistory, boolean recursive) throws DBException;

    String createResource(String projectId, String resourcePath, boolean isFolder) throws DBException;

    String moveResource(String projectId, String oldResourcePath, String newResourcePath) throws DBException;

    void deleteResource(String projectId, String resourcePath, boolean recursive) throws DBException;

    RMResource[] getResourcePath(String projectId, String resourcePath) throws DBException;

    RMResource getResource(String projectId, String resourcePath) throws DBException;

    byte[] getResourceContents(String projectId, String resourcePath) throws DBException;

    String setResourceContents(String projectId, String resourcePath, byte[] data, boolean forceOverwrite) throws DBException;

    String setResourceProperty(String projectId, String resourcePath, String propertyName, Object propertyValue) throws DBException;

    String setResourceProperties(String projectId, String resourcePath, Map<String, Object> properties) throws DBException;
}
