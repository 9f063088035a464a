package com.renritor.model.auth;

import org.jkiss.dbeaver.DBException;

/**
 * A security controller that talks to a remote server.
 */
public interface SMControllerRemote {

    SMServerAPI getServerAPI() throws DBException;

    String ping() throws DBException;
}
