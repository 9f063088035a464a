/*
 * Declares the calls that read and write configuration for one service, the common configuration,
 * and the user and application configurations, along with the endpoint segments they use. Service
 * and common data travel as untyped String-to-Object maps, while user and application data use
 * typed classes.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.remote.model.dc.MSServiceType;
import com.renritor.remote.client.dc.DCApplicationConfiguration;
import com.renritor.remote.client.dc.DCUserConfiguration;

import java.util.Map;

import org.jkiss.dbeaver.DBException;

public interface DCConfigurationService {
    String CONFIGURATIONS_ENDPOINT_URL = "configurations";
    String CONFIGURATIONS_SERVICE_ENDPOINT_URL = "service";
    String CONFIGURATIONS_COMMON_ENDPOINT_URL = "common";
    String CONFIGURATIONS_USER_ENDPOINT_URL = "user";
    String CONFIGURATIONS_APPLICATION_ENDPOINT_URL = "application";

    // ==================================
    // Configuration controller
    // ==================================

    Map<String, Object> getServiceConfiguration(MSServiceType serviceName)
        throws DBException;

    /**
     * Takes the same map shape that getServiceConfiguration returns, so a read, change and write
     * round trip fits.
     */
    void saveServiceConfiguration(MSServiceType serviceName, Map<String, Object> configurationMap) throws DBException;

    /**
     * Unlike the service calls, this one is not keyed by an MSServiceType.
     */
    void updateCommonConfiguration(Map<String, Object> attributes) throws DBException;

    DCUserConfiguration getUserConfiguration() throws DBException;

    DCApplicationConfiguration getApplicationConfiguration() throws DBException;
}
