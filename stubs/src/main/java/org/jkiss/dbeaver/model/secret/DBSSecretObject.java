// Stand-in for the host platform's DBSSecretObject: only the members this project uses.
package org.jkiss.dbeaver.model.secret;

public interface DBSSecretObject {

    String getProjectId();

    String getSecretObjectType();

    String getSecretObjectId();
}
