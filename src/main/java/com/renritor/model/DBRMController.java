package com.renritor.model;

import org.jkiss.dbeaver.model.net.DBWNetworkProfileUsageProvider;
import org.jkiss.dbeaver.model.rm.RMController;

/**
 * The product's resource manager controller: the host's resource controller, which also serves
 * as the provider of network profile usage the host adapts it to.
 */
public interface DBRMController extends RMController, DBWNetworkProfileUsageProvider {
}
