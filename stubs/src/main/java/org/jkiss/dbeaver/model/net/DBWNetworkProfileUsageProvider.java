// Stand-in for the host platform's DBWNetworkProfileUsageProvider: only the members this project uses.
package org.jkiss.dbeaver.model.net;

/**
 * Tells which connections use a network profile; the host asks for it by adapting its resource
 * controller.
 */
public interface DBWNetworkProfileUsageProvider {
}
