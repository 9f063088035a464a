/*
 * Declares the single call that finishes setup after startup, along with its "easy-config" and
 * "finish" path segments.
 */
package com.renritor.remote.client.dc.model;

import org.jkiss.dbeaver.DBException;

public interface DCEasyConfigService {

    String EASY_CONFIG_ENDPOINT_URL = "easy-config";
    String EASY_CONFIG_FINISH_ENDPOINT_URL = "finish";

    // ================================
    // Finish configuration after start
    // ================================

    void finishSecurityServiceConfiguration(
        DCFinishEasyConfigRequest configParams
    ) throws DBException;
}
