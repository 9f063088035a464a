package com.renritor.remote.model.dc;

public interface DCUserConfigurationProvider {

    /**
     * Gives access to the user configuration without tying callers to its source.
     */
    DCUserConfiguration getUserConfiguration();

    /**
     * The application configuration of the same server.
     */
    DCApplicationConfiguration getAppConfiguration();

}
