/*
 * Moves data files of a given type to and from the remote resource manager as raw bytes, and also
 * lists and deletes them. The file type becomes a URL segment, while the path is always sent as
 * the filePath query parameter. Load and save share one mode check. When it holds, both use the
 * encrypted endpoint variant and pass the bytes through RemoteRMUtils.xor, keyed by the session id
 * captured at construction, so the two directions stay symmetric.
 */
package com.renritor.remote.client.rm;

import com.renritor.model.auth.SMClientUtils;
import com.renritor.rest.client.MediaType;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBFileController;
import org.jkiss.dbeaver.model.auth.SMCredentials;
import org.jkiss.utils.MapUtils;

public class FileControllerClient
    extends RMClientBase
    implements DBFileController, DBFileControllerClient
{

    /**
     * Session id of the user who was active when this client was built, or null if none was; it
     * never changes afterwards, so a later login does not turn on encrypted mode.
     */
    private final String encryptKey;

    public FileControllerClient(@NotNull RMClientConfiguration config) {
        super(config);
        SMCredentials activeCredentials = config.getCredentialsProvider().getActiveUserCredentials();
        if (activeCredentials != null) {
            this.encryptKey = activeCredentials.getSmSessionId();
        } else {
            this.encryptKey = null;
        }
    }

    @Override
    public byte[] loadFileData(String fileType, String filePath) throws DBException {
        var params = MapUtils.of("filePath", filePath);
        var encrypted = isEncryptedMode();

        var endpointUrl = encrypted
                ? buildEndpointUrl(DATA_FILES_ENDPOINT_URL, DATA_FILES_CONTENT_SEGMENT_URL, fileType, DATA_FILES_ENCRYPTED_SEGMENT_URL)
                : buildEndpointUrl(DATA_FILES_ENDPOINT_URL, DATA_FILES_CONTENT_SEGMENT_URL, fileType);

        var fileData = executeGetRequest(endpointUrl, params, MediaType.OCTET_STREAM, byte[].class);
        return encrypted ? RemoteRMUtils.xor(fileData, encryptKey) : fileData;
    }

    @Override
    public void saveFileData(String fileType, String filePath, byte[] fileData) throws DBException {
        var encrypted = isEncryptedMode();

        var endpointUrl = encrypted
                ? buildEndpointUrl(DATA_FILES_ENDPOINT_URL, DATA_FILES_CONTENT_SEGMENT_URL, fileType, DATA_FILES_ENCRYPTED_SEGMENT_URL)
                : buildEndpointUrl(DATA_FILES_ENDPOINT_URL, DATA_FILES_CONTENT_SEGMENT_URL, fileType);

        var dataToSend = encrypted
                ? RemoteRMUtils.xor(fileData, encryptKey)
                : fileData;

        var params = MapUtils.of("filePath", filePath);

        executePutRequest(endpointUrl, params, dataToSend, MediaType.OCTET_STREAM, byte[].class);
    }

    /**
     * True only when a session id was captured and SMClientUtils.isServerLegacy returns true for
     * serverAPI against the version string "25.0.3"; otherwise the plain endpoints and unaltered
     * bytes are used.
     */
    private boolean isEncryptedMode() {
        return this.encryptKey != null && SMClientUtils.isServerLegacy(serverAPI, "25.0.3");
    }

    @Override
    public String[] listFiles(String fileType, String filePath) throws DBException {
        var params = MapUtils.of("filePath", filePath);
        return executeGetRequest(buildEndpointUrl(DATA_FILES_ENDPOINT_URL, DATA_FILES_LIST_ENDPOINT_URL, fileType), params, String[].class);
    }

    @Override
    public void deleteFile(String fileType, String filePath, boolean recursive) throws DBException {
        var params = MapUtils.of("filePath", filePath, "recursive", recursive);
        executeDeleteRequest(this.buildEndpointUrl(DATA_FILES_ENDPOINT_URL, DATA_FILES_CONTENT_SEGMENT_URL, fileType), params, String.class);
    }

}
