/*
 * Read-only holder of one user's configuration: meta parameters, preferences, project permissions,
 * service endpoints per MSServiceType, enabled feature ids and optional server parameters. The
 * constructor keeps the given collections by reference, so later changes the caller makes to them
 * show through the getters.
 */
package com.renritor.remote.model.dc;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.security.user.SMProjectPermissions;

/**
 * User configuration
 */
public class DCUserConfiguration {
    /**
     * Holds the constructor's metaParameters argument; getUserMetaParameters returns it.
     */
    private final Map<String, Object> userConfiguration;
    private final Map<String, Object> userPreferences;
    private final List<SMProjectPermissions> projectPermissions;
    @NotNull
    private final Map<MSServiceType, String> serviceEndpoints;
    @NotNull
    private final Set<String> enabledFeatures;
    /**
     * The one map allowed to be null; getServerParameter checks for that before looking up a name.
     */
    @Nullable
    private final Map<String, Object> serverParameters;

    public DCUserConfiguration(@NotNull Map<String, Object> metaParameters,
                               @NotNull Map<String, Object> preferences,
                               @NotNull List<SMProjectPermissions> projectPermissions,
                               @NotNull Map<MSServiceType, String> serviceEndpoints,
                               @NotNull Set<String> enabledFeatures,
                               @Nullable Map<String, Object> serverParameters) {
        userConfiguration = metaParameters;
        userPreferences = preferences;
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

    @NotNull
    public Map<MSServiceType, String> getServiceEndpoints() {
        return serviceEndpoints;
    }

    public List<SMProjectPermissions> getProjectPermissions() {
        return projectPermissions;
    }

    /**
     * Returns the endpoint string for the type, or null when the map has no entry for it.
     */
    public String getServiceEndpoint(MSServiceType serviceType) {
        return serviceEndpoints == null ? null : serviceEndpoints.get(serviceType);
    }

    /**
     * Yields null both when no server parameters were given and when the name is absent, so
     * callers cannot tell those two cases apart.
     */
    public Object getServerParameter(@NotNull String name) {
        return serverParameters != null ? serverParameters.get(name) : null;
    }

    /**
     * Set membership test on the feature ids passed to the constructor.
     */
    public boolean isFeatureEnabled(String featureId) {
        return enabledFeatures.contains(featureId);
    }
}
