package com.renritor.remote.client;

import org.jkiss.dbeaver.DBException;

/**
 * Renews the security session when the server reports its access token as expired.
 */
@FunctionalInterface
public interface RefreshSMSessionFunction {

    /**
     * Returns true when new tokens are in place.
     */
    boolean refresh() throws DBException;
}
