/*
 * Supplies the current user's remote configuration to whoever needs it.
 */
package com.renritor.remote.client.dc;

public interface DCUserConfigurationProvider {
    DCUserConfiguration getUserConfiguration();
}
