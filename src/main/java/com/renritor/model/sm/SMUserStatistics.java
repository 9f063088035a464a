/*
 * Holds a total and an enabled user count given at construction; both fields are final, so an
 * instance never changes after it is built.
 */
package com.renritor.model.sm;

/**
 * User counts reported by the security server.
 */
public class SMUserStatistics {

    private final int totalUsers;
    private final int enabledUsers;

    public SMUserStatistics(int totalUsers, int enabledUsers) {
        this.totalUsers = totalUsers;
        this.enabledUsers = enabledUsers;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public int getEnabledUsers() {
        return enabledUsers;
    }
}
