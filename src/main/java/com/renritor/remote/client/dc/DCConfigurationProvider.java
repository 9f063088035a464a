/*
 * Supplies a base DCClientConfiguration for callers to use.
 */
package com.renritor.remote.client.dc;

public interface DCConfigurationProvider {
    DCClientConfiguration getBaseDCConfiguration();
}
