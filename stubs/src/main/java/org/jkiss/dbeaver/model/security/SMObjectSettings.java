// Stand-in for the host platform's SMObjectSettings: only the members this project uses.
package org.jkiss.dbeaver.model.security;

import java.util.Map;

public class SMObjectSettings {

    private final String objectId;
    private final Map<String, String> settings;

    public SMObjectSettings(String objectId, Map<String, String> settings) {
        this.objectId = objectId;
        this.settings = settings;
    }

    public String getObjectId() {
        return objectId;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
