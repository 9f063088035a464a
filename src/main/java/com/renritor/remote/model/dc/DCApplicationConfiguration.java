/*
 * Holds the application configuration: enabled service names, default team id, workspace id, and a
 * product configuration map. The map is created once and never replaced.
 */
package com.renritor.remote.model.dc;

import java.util.LinkedHashMap;
import java.util.Map;

public class DCApplicationConfiguration {
    private String[] enabledServices;
    private String defaultTeamId;
    private String applicationWorkspaceId;
    /**
     * Final, so the setter below merges into it, and the LinkedHashMap keeps the keys in insertion
     * order.
     */
    private final Map<String, Object> productConfiguration = new LinkedHashMap<>();

    public String[] getEnabledServices() {
        return enabledServices;
    }

    public void setEnabledServices(String[] enabledServices) {
        this.enabledServices = enabledServices;
    }

    public String getDefaultTeamId() {
        return defaultTeamId;
    }

    public void setDefaultTeamId(String defaultTeamId) {
        this.defaultTeamId = defaultTeamId;
    }

    /**
     * Returns the live map, so changes made by a caller change this object.
     */
    public Map<String, Object> getProductConfiguration() {
        return productConfiguration;
    }

    public void setProductConfiguration(Map<String, Object> productConfiguration) {
        // Merges rather than replaces: with {a:1} held, passing {a:2,b:3} leaves {a:2,b:3}, and
        // existing keys absent from the argument stay. A null argument makes putAll throw.
        this.productConfiguration.putAll(productConfiguration);
    }
    public String getApplicationWorkspaceId() {
        return applicationWorkspaceId;
    }

    public void setApplicationWorkspaceId(String applicationWorkspaceId) {
        this.applicationWorkspaceId = applicationWorkspaceId;
    }
}
