package com.renritor.model.auth;

import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

/**
 * A session signed in to a remote security server.
 */
public interface SMSessionRemote {

    SMCredentialsProvider getRemoteCredentialsProvider();

    SMServerAPI getServerApi();

    String getRemoteServiceURL();
}
