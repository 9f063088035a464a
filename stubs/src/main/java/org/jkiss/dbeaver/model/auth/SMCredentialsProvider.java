// Stand-in for the host platform's SMCredentialsProvider: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

import org.jkiss.dbeaver.DBException;

public interface SMCredentialsProvider {

    SMCredentials getActiveUserCredentials();

    /**
     * Renews the session tokens; returns true when new credentials are active.
     */
    boolean refreshSMSession() throws DBException;
}
