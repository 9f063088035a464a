/*
 * Adds only deployment endpoint paths to the two deployment interfaces it extends: segments under
 * deployment and their joined forms.
 */
package com.renritor.remote.model.dc;

import com.renritor.model.deploy.DBPIntegratedDeploymentProvider;
import com.renritor.model.deploy.DBPIntegratedDeploymentWithMetering;

public interface DCDeployInfoService extends DBPIntegratedDeploymentProvider, DBPIntegratedDeploymentWithMetering {
    String DEPLOYMENT_ENDPOINT_URL = "deployment";
    String INFO_ENDPOINT_URL = "info";
    String DIMENSIONS_ENDPOINT_URL = "dimensions";
    String INFO_ENDPOINTS = "deployment/info";
    String DIMENSIONS_ENDPOINTS = "deployment/dimensions";
}
