/*
 * Reads and writes text configuration files on the remote resource manager over HTTP, with one
 * endpoint family for ordinary files and another for secure ones. Each method builds a URL from a
 * fixed root segment plus the encoded file path. It then issues a GET or a PUT with a plain-text
 * media type through the request helpers it inherits from RMClientBase.
 */
package com.renritor.remote.client.rm;

import com.renritor.model.DBSecureConfigurationController;
import com.renritor.rest.client.MediaType;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBConfigurationController;
import org.jkiss.utils.MapUtils;

public class ConfigurationControllerClient
    extends RMClientBase
    implements DBConfigurationController, DBSecureConfigurationController
{

    public ConfigurationControllerClient(@NotNull RMClientConfiguration config) {
        super(config);
    }

    @Override
    public String loadConfigurationFile(String filePath) throws DBException {
        return executeGetRequest(buildEndpointUrl(
                "config-files", encodePath(filePath)), MapUtils.of(), MediaType.TEXT, String.class);
    }

    @Override
    public void saveConfigurationFile(String filePath, String data) throws DBException {
        executePutRequest(buildEndpointUrl("config-files", encodePath(filePath)),
                MapUtils.of(), data, MediaType.TEXT, String.class);
    }

    @Override
    public String loadSecureConfigurationFile(String filePath) throws DBException {
        return executeGetRequest(buildEndpointUrl(
                "secure-config-files", encodePath(filePath)), MapUtils.of(), MediaType.TEXT, String.class);
    }

    @Override
    public void saveSecureConfigurationFile(String filePath, String data) throws DBException {
        executePutRequest(buildEndpointUrl("secure-config-files", encodePath(filePath)),
                MapUtils.of(), data, MediaType.TEXT, String.class);
    }

    /**
     * Replaces each '/' with '|', so a nested path such as conf/app.json is sent as the single
     * segment conf|app.json and keeps slashes out of the URL; all four methods depend on this, and
     * filePath must not be null.
     */
    private static String encodePath(@NotNull String filePath) {
        return filePath.replace('/', '|');
    }
}
