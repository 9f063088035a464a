/*
 * Keeps the local configuration controller, set up with the given client config path, but sends
 * loading and saving of both ordinary and secure configuration files to the remote server. It does
 * this through a ConfigurationControllerClient built from the given settings. Each of the four
 * overrides forwards its arguments unchanged, so path encoding happens only inside the client.
 */
package com.renritor.remote.client.rm;

import com.renritor.model.DBSecureConfigurationController;

import java.nio.file.Path;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.registry.LocalConfigurationController;

public class RemoteConfigurationController extends LocalConfigurationController implements DBSecureConfigurationController {

    @NotNull
    private final ConfigurationControllerClient ccClient;

    public RemoteConfigurationController(RMClientConfiguration rmClientConfiguration, @NotNull Path clientConfig) {
        super(clientConfig);
        ccClient = new ConfigurationControllerClient(rmClientConfiguration);
    }

    @Override
    public String loadConfigurationFile(String filePath) throws DBException {
        return ccClient.loadConfigurationFile(filePath);
    }

    @Override
    public void saveConfigurationFile(String filePath, String data) throws DBException {
        ccClient.saveConfigurationFile(filePath, data);
    }

    @Override
    public String loadSecureConfigurationFile(String filePath) throws DBException {
        return ccClient.loadSecureConfigurationFile(filePath);
    }

    @Override
    public void saveSecureConfigurationFile(String filePath, String data) throws DBException {
        ccClient.saveSecureConfigurationFile(filePath, data);
    }
}
