package com.renritor.remote.model.dc;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.auth.SMAuthConfiguration;

/**
 * Easy config properties to finish configuration
 */
public record DCFinishEasyConfigRequest(
    @NotNull String user,
    @NotNull String password,
    @NotNull List<SMAuthConfiguration> authInfos
) {
}
