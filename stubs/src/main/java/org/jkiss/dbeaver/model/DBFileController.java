// Stand-in for the host platform's DBFileController: only the members this project uses.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;

/**
 * Data files of a given type, addressed by path.
 */
public interface DBFileController {

    byte[] loadFileData(String fileType, String filePath) throws DBException;

    void saveFileData(String fileType, String filePath, byte[] fileData) throws DBException;

    String[] listFiles(String fileType, String filePath) throws DBException;

    void deleteFile(String fileType, String filePath, boolean recursive) throws DBException;
}
