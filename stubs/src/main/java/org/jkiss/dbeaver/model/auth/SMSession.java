// Stand-in for the host platform's SMSession: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

public interface SMSession {
}
