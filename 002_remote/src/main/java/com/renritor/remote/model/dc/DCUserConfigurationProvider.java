package com.renritor.remote.model.dc;

public interface DCUserConfigurationProvider {

    /**
     * Gives access to the user configuration without tying callers to its source.
     */
    DCUserConfiguration getUserConfiguration();

}
