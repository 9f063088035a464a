// Stand-in for the host platform's DesktopProjectImpl: only the members this project uses.
package org.jkiss.dbeaver.model.rcp;

import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.navigator.DBNModel;

/**
 * A project of the desktop workspace over an Eclipse project.
 */
public abstract class DesktopProjectImpl implements DBPProject {

    private final DesktopWorkspaceImpl workspace;
    private final IProject eclipseProject;

    /** The session context is the host's, for the project's secrets. */
    protected DesktopProjectImpl(DesktopWorkspaceImpl workspace, IProject eclipseProject, SMSessionContext sessionContext) {
        this.workspace = workspace;
        this.eclipseProject = eclipseProject;
    }

    public DesktopWorkspaceImpl getWorkspace() {
        return workspace;
    }

    public IProject getEclipseProject() {
        return eclipseProject;
    }

    @Override
    public String getName() {
        return eclipseProject.getName();
    }

    public String getDisplayName() {
        return getName();
    }

    public boolean isVirtual() {
        return false;
    }

    public boolean isInitialized() {
        return true;
    }

    /** The host opens a closed Eclipse project here; the projects of the plain workspace stay open. */
    public void ensureOpen() throws IllegalStateException {
    }

    /** The host's navigator tree, which runs only in its user interface. */
    public DBNModel getNavigatorModel() {
        return null;
    }

    public abstract boolean isPrivateProject();

    public abstract IContainer getRootResource();

    public abstract String getResourcePath(IResource resource);

    public abstract String getResourceProperty(String resourcePath, String propName);

    public abstract Map<String, String> getResourceProperties(String resourcePath);

    public abstract void setResourceProperties(String resourcePath, Map<String, String> newProps);

    public abstract void setResourceProperty(String resourcePath, String propName, String propValue);

    public abstract String[] findResources(Map<String, String> properties) throws DBException;

    protected abstract DBPDataSourceRegistry createDataSourceRegistry();
}
