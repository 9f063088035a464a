/*
 * Holds localized strings for the remote workspace, loaded by NLS into the static fields from the
 * named bundle when the class initializes.
 */
package com.renritor.remote.workspace;

import org.eclipse.osgi.util.NLS;

public class RemoteWorkspaceMessages extends NLS {

    private static final String BUNDLE_NAME = "com.renritor.remote.workspace.RemoteWorkspaceMessages"; //$NON-NLS-1$

    private RemoteWorkspaceMessages() {
    }

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, RemoteWorkspaceMessages.class);
    }

    /**
     * Each field name must match a key in the bundle for NLS to fill it.
     */
    public static String remote_scheduler_name;
    public static String remote_scheduler_shared_credentials_warning;
}
