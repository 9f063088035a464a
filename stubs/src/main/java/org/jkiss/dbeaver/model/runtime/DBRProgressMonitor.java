// Stand-in for the host platform's DBRProgressMonitor: only the members this project uses.
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reports the progress of a long operation to the host's user interface.
 */
public interface DBRProgressMonitor {

    IProgressMonitor getNestedMonitor();
}
