// Stand-in for the host platform's SMObjectType: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

public enum SMObjectType {
    datasource,
    project
}
