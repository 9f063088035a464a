// Stand-in for the host platform's DBPConnectionConfiguration: only the members this project uses.
package org.jkiss.dbeaver.model.connection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of a connection; drivers keep their own settings as provider properties.
 */
public class DBPConnectionConfiguration {

    private final Map<String, String> providerProperties = new LinkedHashMap<>();
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProviderProperty(String name) {
        return providerProperties.get(name);
    }

    public void setProviderProperty(String name, String value) {
        providerProperties.put(name, value);
    }
}
