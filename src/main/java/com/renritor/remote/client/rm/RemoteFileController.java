/*
 * Exposes remote data-file storage through the DBFileController interface by delegating each call
 * to a FileControllerClient built from the given configuration. Every path is normalized before it
 * is forwarded, so backslash separators reach the server as forward slashes.
 */
package com.renritor.remote.client.rm;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBFileController;

public class RemoteFileController implements DBFileController {

    private final FileControllerClient fcClient;

    public RemoteFileController(@NotNull RMClientConfiguration rmClientConfiguration) {
        fcClient = new FileControllerClient(rmClientConfiguration);
    }

    @Override
    public byte[] loadFileData(String fileType, String filePath) throws DBException {
        return fcClient.loadFileData(fileType, normalizePath(filePath));
    }

    @Override
    public void saveFileData(String fileType, String filePath, byte[] fileData) throws DBException {
        fcClient.saveFileData(fileType, normalizePath(filePath), fileData);
    }

    @Override
    public String[] listFiles(String fileType, String filePath) throws DBException {
        return fcClient.listFiles(fileType, normalizePath(filePath));
    }

    @Override
    public void deleteFile(String fileType, String filePath, boolean recursive) throws DBException {
        fcClient.deleteFile(fileType, normalizePath(filePath), recursive);
    }

    /**
     * Replaces each backslash with '/', so for example conf\drivers\a.jar becomes
     * conf/drivers/a.jar, and leaves existing forward slashes as they are.
     */
    private String normalizePath(@NotNull String filePath) {
        return filePath.replace("\\", "/");
    }
}
