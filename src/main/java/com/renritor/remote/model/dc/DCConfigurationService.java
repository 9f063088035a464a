/*
 * Declares reading and saving configuration per MSServiceType, updating the common configuration,
 * and fetching the user and application configuration objects. Service and common configuration
 * travel as plain string-to-object maps.
 */
package com.renritor.remote.model.dc;

import java.util.Map;

import org.jkiss.dbeaver.DBException;

public interface DCConfigurationService {
    String CONFIGURATIONS_ENDPOINT_URL = "configurations";
    /**
     * Relative segments appended after CONFIGURATIONS_ENDPOINT_URL, one for each kind of
     * configuration.
     */
    String CONFIGURATIONS_SERVICE_ENDPOINT_URL = "service";
    String CONFIGURATIONS_COMMON_ENDPOINT_URL = "common";
    String CONFIGURATIONS_USER_ENDPOINT_URL = "user";
    String CONFIGURATIONS_APPLICATION_ENDPOINT_URL = "application";

    Map<String, Object> getServiceConfiguration(MSServiceType serviceType) throws DBException;

    void saveServiceConfiguration(MSServiceType serviceType, Map<String, Object> configuration) throws DBException;

    void updateCommonConfiguration(Map<String, Object> configuration) throws DBException;

    DCUserConfiguration getUserConfiguration() throws DBException;

    DCApplicationConfiguration getApplicationConfiguration() throws DBException;
}
