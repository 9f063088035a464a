/*
 * Declares a single call that finishes easy configuration of the security service from a request.
 */
package com.renritor.remote.model.dc;

import org.jkiss.dbeaver.DBException;

public interface DCEasyConfigService {
    String EASY_CONFIG_ENDPOINT_URL = "easy-config";
    String EASY_CONFIG_FINISH_ENDPOINT_URL = "finish";

    void finishSecurityServiceConfiguration(DCFinishEasyConfigRequest request) throws DBException;
}
