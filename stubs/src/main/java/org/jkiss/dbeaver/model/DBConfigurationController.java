// Stand-in for the host platform's DBConfigurationController: only the members this project uses.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;

/**
 * Configuration files, addressed by path.
 */
public interface DBConfigurationController {

    String loadConfigurationFile(String filePath) throws DBException;

    void saveConfigurationFile(String filePath, String data) throws DBException;
}
