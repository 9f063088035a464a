// Stand-in for the host platform's SMAuthConfiguration: only the members this project uses.
package org.jkiss.dbeaver.model.auth;

import java.util.Map;

public class SMAuthConfiguration {

    private String id;
    private String provider;
    private Map<String, Object> parameters;

    public String getId() {
        return id;
    }

    public String getProvider() {
        return provider;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
