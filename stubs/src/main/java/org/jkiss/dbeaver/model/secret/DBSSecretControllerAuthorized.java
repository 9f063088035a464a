// Stand-in for the host platform's DBSSecretControllerAuthorized: only the members this project uses.
package org.jkiss.dbeaver.model.secret;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.auth.SMSessionContext;

public interface DBSSecretControllerAuthorized {

    void authorize(SMCredentialsProvider credentialsProvider, SMSessionContext sessionContext) throws DBException;
}
