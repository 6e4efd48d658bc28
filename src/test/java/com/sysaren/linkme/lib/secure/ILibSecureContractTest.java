/*
 * Checks that the APP_NEW signature from the shared instance repeats for equal input but changes
 * when values are reordered or regrouped.
 */
package com.sysaren.linkme.lib.secure;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ILibSecureContractTest {

    private static String sign(String... values) {
        return ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.APP_NEW, values);
    }

    @Test
    public void signatureDependsOnValuesAndTheirOrder() {
        assertEquals(sign("1700000000000", "nonce", "device"), sign("1700000000000", "nonce", "device"));
        assertNotEquals(sign("1700000000000", "nonce", "device"), sign("nonce", "1700000000000", "device"));
        // Both pairs join to "abc", so this fails if values are signed as one plain concatenation.
        assertNotEquals(sign("ab", "c"), sign("a", "bc"));
    }
}
