package com.renritor.remote.model.rm;

import java.nio.charset.StandardCharsets;

public class RemoteRMUtils {
    public static byte[] xor(byte[] input, String key) {
        byte[] result = new byte[input.length];
        final byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);

        for (int i = 0; i < input.length; i++) {
            final byte keyByte = keyBytes[i % key.length()];
            final byte ch = (byte) (input[i] ^ keyByte);
            result[i] = ch;
        }

        return result;
    }
}
