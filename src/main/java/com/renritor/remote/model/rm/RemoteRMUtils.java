/*
 * XORs bytes with a repeating key taken from the UTF-8 bytes of a string. Applying it twice with
 * one key restores the input.
 */
package com.renritor.remote.model.rm;

import java.nio.charset.StandardCharsets;

public class RemoteRMUtils {
    public static byte[] xor(byte[] input, String key) {
        byte[] result = new byte[input.length];
        final byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);

        for (int i = 0; i < input.length; i++) {
            // Key position wraps by the key's length; for key "ab", input index 3 uses key byte 1.
            result[i] = (byte) (input[i] ^ keyBytes[i % key.length()]);
        }

        return result;
    }
}
