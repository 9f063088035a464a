// Stand-in for the host platform's QMQueryFilter: only the members this project uses.
package org.jkiss.dbeaver.model.qm;

/**
 * A filter typed for the results of a query.
 */
public record QMQueryFilter(String query, String filter) {
}
