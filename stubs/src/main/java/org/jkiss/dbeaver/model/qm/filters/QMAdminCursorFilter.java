// Stand-in for the host platform's QMAdminCursorFilter: only the members this project uses.
package org.jkiss.dbeaver.model.qm.filters;

/**
 * A cursor filter across users: one user's events, or everyone's when no user is given.
 */
public class QMAdminCursorFilter extends QMCursorFilter {

    private final String userName;

    public QMAdminCursorFilter(String queryMask, String userName) {
        super(queryMask);
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
