// Stand-in for the host platform's SMSubjectType: only the members this project uses.
package org.jkiss.dbeaver.model.security;

public enum SMSubjectType {
    user,
    team
}
