// Stand-in for the host platform's DesktopWorkspaceImpl: only the members this project uses.
package org.jkiss.dbeaver.model.rcp;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionContext;

/**
 * The workspace of the desktop tool over an Eclipse workspace: a project for each accessible
 * Eclipse project. A project is registered when its Eclipse project is found or created, and
 * dropped once its Eclipse project is gone.
 */
public abstract class DesktopWorkspaceImpl implements DBPWorkspace {

    protected final DBPPlatform platform;
    private final IWorkspace eclipseWorkspace;
    private final SMSessionContext authContext = new SMSessionContext() { };
    private final Map<IProject, DesktopProjectImpl> projects = new LinkedHashMap<>();
    private SMSession workspaceSession;
    private String workspaceId;

    protected DesktopWorkspaceImpl(DBPPlatform platform, IWorkspace eclipseWorkspace) {
        this.platform = platform;
        this.eclipseWorkspace = eclipseWorkspace;
    }

    public IWorkspace getEclipseWorkspace() {
        return eclipseWorkspace;
    }

    @Override
    public Path getAbsolutePath() {
        return eclipseWorkspace.getRoot().getLocation().toPath();
    }

    public abstract SMAuthInfo getWorkspaceAuthInfo();

    public SMSessionContext getAuthContext() {
        return authContext;
    }

    public SMSession getWorkspaceSession() {
        return workspaceSession;
    }

    /** The host hands the workspace the session it signed in with. */
    public void setWorkspaceSession(SMSession workspaceSession) {
        this.workspaceSession = workspaceSession;
    }

    /** The id from initWorkspaceId, or a random one kept for this workspace when that has none. */
    public String getWorkspaceId() {
        if (workspaceId == null) {
            String id = initWorkspaceId();
            workspaceId = id != null ? id : UUID.randomUUID().toString();
        }
        return workspaceId;
    }

    protected String initWorkspaceId() {
        return null;
    }

    /** Whether the host adds a default project to a workspace that has none. */
    protected boolean isDefaultProjectNeeded() {
        return true;
    }

    protected boolean isProjectAccessible(IProject project) {
        return true;
    }

    /** Local projects are the host's own; this stand-in holds none of them. */
    protected DesktopProjectImpl createProjectFrom(IProject project) {
        return null;
    }

    /** Registers the project of every accessible Eclipse project. */
    protected void loadWorkspaceProjects() throws DBException {
        for (IProject project : eclipseWorkspace.getRoot().getProjects()) {
            getProject(project);
        }
    }

    public abstract DBPProject createProject(String name, String description) throws DBException;

    public void deleteProject(DBPProject project, boolean deleteContents) throws DBException {
        try {
            ((DesktopProjectImpl) project).getEclipseProject().delete(deleteContents, true, new NullProgressMonitor());
        } catch (CoreException e) {
            throw new DBException("Error deleting project '" + project.getName() + "'", e);
        }
    }

    /** The project of an Eclipse project, registered on first use if it exists and is accessible. */
    public DBPProject getProject(IProject eclipseProject) {
        dropDeletedProjects();
        DesktopProjectImpl project = projects.get(eclipseProject);
        if (project == null && eclipseProject.exists() && isProjectAccessible(eclipseProject)) {
            project = createProjectFrom(eclipseProject);
            if (project != null) {
                projects.put(eclipseProject, project);
            }
        }
        return project;
    }

    public List<DBPProject> getProjects() {
        dropDeletedProjects();
        return new ArrayList<>(projects.values());
    }

    @Override
    public DBPProject getProjectById(String projectId) {
        return getProjects().stream().filter(project -> project.getId().equals(projectId)).findFirst().orElse(null);
    }

    private void dropDeletedProjects() {
        projects.keySet().removeIf(eclipseProject -> !eclipseProject.exists());
    }
}
