package com.renritor.model.auth;

/**
 * Helpers shared by the remote clients.
 */
public class SMClientUtils {

    /**
     * Tells whether the server is older than the given version. Versions are compared number by
     * number ("24.0.4" is older than "24.1.0"); missing numbers count as zero. Without a known
     * server version the server is taken as current.
     */
    public static boolean isServerLegacy(SMServerAPI serverAPI, String version) {
        if (serverAPI == null || serverAPI.getServerVersion() == null) {
            return false;
        }
        String[] server = serverAPI.getServerVersion().split("\\.");
        String[] required = version.split("\\.");
        for (int i = 0; i < Math.max(server.length, required.length); i++) {
            int difference = Long.compare(versionNumber(server, i), versionNumber(required, i));
            if (difference != 0) {
                return difference < 0;
            }
        }
        return false;
    }

    private static long versionNumber(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
