// Stand-in for the host platform's DataSourceProviderRegistry: only the members this project uses.
package org.jkiss.dbeaver.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.api.CompositeObjectId;
import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * The drivers the host knows; the host registers them at start-up.
 */
public class DataSourceProviderRegistry {

    private static final DataSourceProviderRegistry instance = new DataSourceProviderRegistry();

    private final Map<CompositeObjectId, DBPDriver> drivers = new ConcurrentHashMap<>();

    public static DataSourceProviderRegistry getInstance() {
        return instance;
    }

    public void registerDriver(DBPDriver driver) {
        drivers.put(driver.getFullId(), driver);
    }

    public void unregisterDriver(DBPDriver driver) {
        drivers.remove(driver.getFullId());
    }

    /** The driver with this id, or null. */
    public DBPDriver findDriver(CompositeObjectId driverId) {
        return drivers.get(driverId);
    }
}
