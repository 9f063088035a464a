// Stand-in for the host platform's QMSessionInfo: only the members this project uses.
package org.jkiss.dbeaver.model.qm;

/**
 * The application that opens a query-manager session.
 */
public record QMSessionInfo(String applicationName) {
}
