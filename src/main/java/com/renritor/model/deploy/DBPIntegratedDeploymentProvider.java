package com.renritor.model.deploy;

import org.jkiss.dbeaver.DBException;

/**
 * Supplies the integrated deployment this application runs in.
 */
public interface DBPIntegratedDeploymentProvider {

    DBPIntegratedDeployment getIntegratedDeployment() throws DBException;
}
