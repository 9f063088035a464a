// Stand-in for the host platform's LocalConfigurationController: only the members this project uses.
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBConfigurationController;

/**
 * Configuration files in a folder on the local disk.
 */
public class LocalConfigurationController implements DBConfigurationController {

    private final Path configFolder;

    public LocalConfigurationController(Path configFolder) {
        this.configFolder = configFolder;
    }

    @Override
    public String loadConfigurationFile(String filePath) throws DBException {
        Path file = configFolder.resolve(filePath);
        try {
            return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new DBException("Error reading configuration file " + file, e);
        }
    }

    @Override
    public void saveConfigurationFile(String filePath, String data) throws DBException {
        Path file = configFolder.resolve(filePath);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Error writing configuration file " + file, e);
        }
    }
}
