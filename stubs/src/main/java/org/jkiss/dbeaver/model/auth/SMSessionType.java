// Stand-in for the host platform's SMSessionType: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

public enum SMSessionType {
    DESKTOP,
    WEB
}
