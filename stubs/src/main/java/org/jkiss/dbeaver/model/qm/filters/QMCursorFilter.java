// Stand-in for the host platform's QMCursorFilter: only the members this project uses.
package org.jkiss.dbeaver.model.qm.filters;

/**
 * Which events of the query history a cursor reads: with a query mask, only statement executions
 * whose query contains it.
 */
public class QMCursorFilter {

    private final String queryMask;

    public QMCursorFilter(String queryMask) {
        this.queryMask = queryMask;
    }

    public String getQueryMask() {
        return queryMask;
    }
}
