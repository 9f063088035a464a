// Stand-in for the host platform's QMSessionProvider: only the members this project uses.
package org.jkiss.dbeaver.model.qm;

/**
 * An application that keeps a query manager session.
 */
public interface QMSessionProvider {

    String getQueryManagerSessionId();
}
