package com.client.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Keyed coding of the query fields and replies of completion requests: the UTF-8 bytes are XORed
 * with the key's bytes and sent as URL-safe Base64. Without a key the text passes unchanged, and so
 * does a plain error reply.
 */
public final class QueryCryptor {
    private byte[] key;

    public synchronized void changeKey(String newKey) {
        key = (newKey == null || newKey.length() == 0) ? null : newKey.getBytes(StandardCharsets.UTF_8);
    }

    private synchronized byte[] mask(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public String encodeQuery(String query) {
        if (key == null || query == null) {
            return query;
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mask(query.getBytes(StandardCharsets.UTF_8)));
    }

    public String decodeQuery(String query) {
        // a plain "!ErrCode:..." error reply comes unencoded
        if (key == null || query == null || query.startsWith("!")) {
            return query;
        }
        return new String(mask(Base64.getUrlDecoder().decode(query.trim())), StandardCharsets.UTF_8);
    }
}
