// Stand-in for SecureKeys' SecureEnvironment: looks a key up in the app's ProcessedMap, whose keys
// are the SHA-256 hex of the key names, and returns the stored value as it is (still encoded).
package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecureEnvironment {

    private SecureEnvironment() {
    }

    /** The stored value for this key, or null if there is none. */
    public static String getString(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return (String) ProcessedMap.retrieve().get(hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
