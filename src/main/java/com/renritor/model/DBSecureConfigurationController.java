package com.renritor.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBConfigurationController;

/**
 * Configuration files that hold secrets and are kept apart from the plain ones.
 */
public interface DBSecureConfigurationController extends DBConfigurationController {

    String loadSecureConfigurationFile(String filePath) throws DBException;

    void saveSecureConfigurationFile(String filePath, String data) throws DBException;
}
