// Stand-in for the host platform's DBNEvent: only the members this project uses.
package org.jkiss.dbeaver.model.navigator;

/**
 * A change of a navigator node.
 */
public class DBNEvent {

    public enum Action {
        UPDATE
    }

    private final Object source;
    private final Action action;
    private final DBNProject node;

    public DBNEvent(Object source, Action action, DBNProject node) {
        this.source = source;
        this.action = action;
        this.node = node;
    }
}
