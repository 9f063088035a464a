// Stand-in for the host platform's RMControllerProvider: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

public interface RMControllerProvider {

    RMController getResourceController();
}
