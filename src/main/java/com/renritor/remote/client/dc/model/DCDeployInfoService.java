/*
 * Adds deployment info and metering endpoint paths to two deployment-provider contracts without
 * declaring new methods.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.model.deploy.DBPIntegratedDeploymentProvider;
import com.renritor.model.deploy.DBPIntegratedDeploymentWithMetering;

public interface DCDeployInfoService extends DBPIntegratedDeploymentProvider, DBPIntegratedDeploymentWithMetering {

    String DEPLOYMENT_ENDPOINT_URL = "deployment";
    String INFO_ENDPOINT_URL = "info";
    String DIMENSIONS_ENDPOINT_URL = "dimensions";
    /**
     * Gives "deployment/info" and "deployment/dimensions".
     */
    String INFO_ENDPOINTS = DEPLOYMENT_ENDPOINT_URL + "/" + INFO_ENDPOINT_URL;
    String DIMENSIONS_ENDPOINTS = DEPLOYMENT_ENDPOINT_URL + "/" + DIMENSIONS_ENDPOINT_URL;
}
