/*
 * Signing through one Factory instance: getSignature depends only on its inputs, so hashing the
 * same key type and values in the same order always gives the same 64-character string.
 */
package com.sysaren.linkme.lib.secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing.
 */
public interface ILibSecureContract {

    enum SingleKeyType {
        APP_NEW
    }

    /**
     * The hex SHA-256 of the key type's name and the values, in their order.
     */
    String getSignature(SingleKeyType type, String[] values);

    class Factory {
        private static final ILibSecureContract INSTANCE = new ILibSecureContract() {
            @Override
            public String getSignature(SingleKeyType type, String[] values) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(type.name().getBytes(StandardCharsets.UTF_8));
                    for (String value : values) {
                        // A zero byte goes before each value so neighbours cannot run together;
                        // e.g. values ab, c and a, bc hash differently.
                        digest.update((byte) 0);
                        // A null value is hashed as the text null rather than throwing.
                        digest.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
                    }
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest.digest()) {
                        hex.append(String.format("%02x", b));
                    }
                    return hex.toString();
                } catch (NoSuchAlgorithmException e) {
                    // Every Java platform must provide SHA-256, so this is not expected in
                    // practice.
                    throw new IllegalStateException(e);
                }
            }
        };

        public static ILibSecureContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
