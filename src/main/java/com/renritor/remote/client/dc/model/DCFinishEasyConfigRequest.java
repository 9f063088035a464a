/*
 * Carries the user name, password and auth configurations passed to
 * finishSecurityServiceConfiguration.
 */
package com.renritor.remote.client.dc.model;

import java.util.List;

import org.jkiss.dbeaver.model.auth.SMAuthConfiguration;

public record DCFinishEasyConfigRequest(
    String user,
    String password,
    List<SMAuthConfiguration> authInfos
) {
}
