// Stand-in for the host platform's DBPDriver: only the members this project uses.
package org.jkiss.dbeaver.model.connection;

import java.util.Map;

import org.jkiss.api.CompositeObjectId;
import org.jkiss.dbeaver.model.DBPImage;

/**
 * A database driver of a provider, with its parameters.
 */
public class DBPDriver {

    private final String providerId;
    private final String id;
    private final String name;
    private final String description;
    private final Map<String, Object> parameters;

    public DBPDriver(String providerId, String id, String name, String description, Map<String, Object> parameters) {
        this.providerId = providerId;
        this.id = id;
        this.name = name;
        this.description = description;
        this.parameters = parameters;
    }

    public CompositeObjectId getFullId() {
        return new CompositeObjectId(providerId, id);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Object getDriverParameter(String name) {
        return parameters.get(name);
    }

    /**
     * The icon path is built here from the driver id alone, unlike the host platform, where a
     * driver's icon comes from its declared descriptor.
     */
    public DBPImage getIcon() {
        return new DBPImage("drivers/" + id + ".png");
    }
}
