/*
 * XORs each input byte with a repeating key taken from the string's UTF-8 bytes. Running the
 * output through again with the same key gives back the input.
 */
package com.renritor.remote.client.rm;

import java.nio.charset.StandardCharsets;

import org.jkiss.code.NotNull;

public class RemoteRMUtils {

    public static byte[] xor(@NotNull byte[] input, String key) {
        var result = new byte[input.length];
        var keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < input.length; i++) {
            // With a two-character key, input bytes 0 to 4 use key bytes 0, 1, 0, 1, 0.
            result[i] = (byte) (input[i] ^ keyBytes[i % key.length()]);
        }

        return result;
    }
}
