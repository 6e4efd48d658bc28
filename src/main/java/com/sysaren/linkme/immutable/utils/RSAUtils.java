/*
 * Builds random nonces of letters and digits from one SecureRandom shared by all calls.
 */
package com.sysaren.linkme.immutable.utils;

import java.security.SecureRandom;

public class RSAUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * n random letters and digits.
     */
    public static String nonce(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is drawn uniformly from the 62 in CHARS; n of zero gives an empty
            // string.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
