// Stand-in for the host platform's SMSessionContext: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

public interface SMSessionContext {
}
