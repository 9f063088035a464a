// Stand-in for the host platform's SMAuthStatus: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

public enum SMAuthStatus {
    SUCCESS,
    IN_PROGRESS,
    ERROR,
    EXPIRED
}
