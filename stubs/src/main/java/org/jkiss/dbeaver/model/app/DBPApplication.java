// Stand-in for the host platform's DBPApplication: only the members this project uses.
package org.jkiss.dbeaver.model.app;

public interface DBPApplication {
}
