/*
 * Mutable holder for an application's enabled services, default team, workspace and a free-form
 * product settings map that is filled by merging rather than being replaced.
 */
package com.renritor.remote.client.dc;

import java.util.LinkedHashMap;
import java.util.Map;

public class DCApplicationConfiguration {
    /**
     * The array is stored and returned as the same reference, so changes the caller makes to it
     * later show through here.
     */
    private String[] enabledServices;
    private String defaultTeamId;
    private String applicationWorkspaceId;

    /**
     * The map is final and created here, so it is never null, and the LinkedHashMap keeps keys in
     * insertion order.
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
     * Returns the live map, so callers can change its contents directly.
     */
    public Map<String, Object> getProductConfiguration() {
        return productConfiguration;
    }

    /**
     * Merges entries into the existing map: keys that are not in the argument remain, and matching
     * keys are overwritten. A null argument makes putAll throw NullPointerException.
     */
    public void setProductConfiguration(Map<String, Object> productConfiguration) {
        this.productConfiguration.putAll(productConfiguration);
    }

    public String getApplicationWorkspaceId() {
        return applicationWorkspaceId;
    }

    public void setApplicationWorkspaceId(String applicationWorkspaceId) {
        this.applicationWorkspaceId = applicationWorkspaceId;
    }
}
