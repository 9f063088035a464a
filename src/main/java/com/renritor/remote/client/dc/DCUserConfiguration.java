/*
 * Read-only holder for one user's settings as the remote server supplies them: meta parameters,
 * preferences, project permissions, endpoints per service type, enabled feature ids and server
 * parameters. The constructor stores each collection as passed and the getters return those same
 * references, so a caller's later changes show through.
 */
package com.renritor.remote.client.dc;

import com.renritor.remote.model.dc.MSServiceType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.security.user.SMProjectPermissions;

public class DCUserConfiguration {

    /**
     * Filled from the constructor's metaParameters argument and returned by getUserMetaParameters.
     */
    private final Map<String, Object> userConfiguration;
    private final Map<String, Object> userPreferences;
    private final List<SMProjectPermissions> projectPermissions;
    /**
     * May be null when no endpoints were given, and the lookup below allows for that.
     */
    private final Map<MSServiceType, String> serviceEndpoints;
    private final Set<String> enabledFeatures;
    private final Map<String, Object> serverParameters;

    public DCUserConfiguration(
        @NotNull Map<String, Object> metaParameters,
        @NotNull Map<String, Object> userPreferences,
        @NotNull List<SMProjectPermissions> projectPermissions,
        @Nullable Map<MSServiceType, String> serviceEndpoints,
        @NotNull Set<String> enabledFeatures,
        @NotNull Map<String, Object> serverParameters
    ) {
        this.userConfiguration = metaParameters;
        this.userPreferences = userPreferences;
        this.projectPermissions = projectPermissions;
        this.serviceEndpoints = serviceEndpoints;
        this.enabledFeatures = enabledFeatures;
        this.serverParameters = serverParameters;
    }

    public Map<String, Object> getUserMetaParameters() {
        return userConfiguration;
    }

    public Map<String, Object> getUserPreferences() {
        return userPreferences;
    }

    public Map<MSServiceType, String> getServiceEndpoints() {
        return serviceEndpoints;
    }

    public List<SMProjectPermissions> getProjectPermissions() {
        return projectPermissions;
    }

    /**
     * Returns null both when no endpoint map exists and when the map has no entry for the type.
     */
    public String getServiceEndpoint(@NotNull MSServiceType serviceType) {
        return serviceEndpoints == null ? null : serviceEndpoints.get(serviceType);
    }

    /**
     * Returns null if the map is null or the name is missing, so callers can't tell an absent
     * parameter from one stored as null.
     */
    public Object getServerParameter(@NotNull String name) {
        return serverParameters != null ? serverParameters.get(name) : null;
    }

    /**
     * Unlike the two lookups above, this relies on the feature set being non-null.
     */
    public boolean isFeatureEnabled(@NotNull String featureId) {
        return enabledFeatures.contains(featureId);
    }
}
