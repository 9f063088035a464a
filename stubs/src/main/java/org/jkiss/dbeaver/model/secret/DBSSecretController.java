// Stand-in for the host platform's DBSSecretController: only the members this project uses.
package org.jkiss.dbeaver.model.secret;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;

public interface DBSSecretController {

    /** The host's secret storage of a project; it is not part of this project, so there is none here. */
    static DBSSecretController getProjectSecretController(DBPProject project) throws DBException {
        return null;
    }

    String getPrivateSecretValue(String key) throws DBException;

    void setPrivateSecretValue(String key, String value) throws DBException;

    void setPrivateSecretValue(DBSSecretObject object, DBSSecretValue secret) throws DBException;

    List<DBSSecretValue> discoverCurrentUserSecrets(DBSSecretObject secretObject) throws DBException;

    List<DBSSecretValue> listAllSharedSecrets(DBSSecretObject secretObject) throws DBException;

    void setSubjectSecretValue(String subjectId, DBSSecretObject secretObject, DBSSecretValue secret) throws DBException;

    void flushChanges() throws DBException;

    void deleteSubjectSecrets(String subjectId) throws DBException;

    void deleteProjectSecrets(String projectId) throws DBException;

    void deleteObjectSecrets(DBSSecretObject secretObject) throws DBException;
}
