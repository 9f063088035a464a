/*
 * Enumerates the service kinds, each paired with a two-letter short name returned by getShortName,
 * e.g. RESOURCE_MANAGER gives rm.
 */
package com.renritor.remote.model.dc;

public enum MSServiceType {
    CLOUDBEAVER("cb"),
    DOMAIN_CONTROLLER("dc"),
    RESOURCE_MANAGER("rm"),
    QUERY_MANAGER("qm"),
    EVENT_MANAGER("em"),
    TASK_MANAGER("tm");

    private final String shortName;

    MSServiceType(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }
}
