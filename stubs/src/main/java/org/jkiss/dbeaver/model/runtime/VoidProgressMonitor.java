// Stand-in for the host platform's VoidProgressMonitor: only the members this project uses.
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A progress monitor that shows nothing.
 */
public class VoidProgressMonitor extends DefaultProgressMonitor {

    public VoidProgressMonitor() {
        super(new NullProgressMonitor());
    }
}
