// Stand-in for the host platform's DefaultProgressMonitor: only the members this project uses.
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A progress monitor over an Eclipse one.
 */
public class DefaultProgressMonitor implements DBRProgressMonitor {

    private final IProgressMonitor nestedMonitor;

    public DefaultProgressMonitor(IProgressMonitor nestedMonitor) {
        this.nestedMonitor = nestedMonitor;
    }

    public IProgressMonitor getNestedMonitor() {
        return nestedMonitor;
    }
}
