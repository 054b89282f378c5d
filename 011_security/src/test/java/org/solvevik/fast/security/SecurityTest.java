/*
 * Round-trips text through the symmetric and asymmetric algorithm enums, checking that encryption
 * changes the text, that decryption restores it, that a wrong password fails, and that a signature
 * verifies only for the data it signed. initKey gives the public key as the entry key and the
 * private key as its value.
 */
package org.solvevik.fast.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.solvevik.fast.security.enums.ENUM_ALGORITHM_ASYMMETRIC;
import org.solvevik.fast.security.enums.ENUM_ALGORITHM_SYMMETRIC;

public class SecurityTest {

    /**
     * Mixes ASCII with Chinese characters so each round trip also checks multibyte text.
     */
    private static final String TEXT = "secret 中文 text";

    @Test
    public void symmetricRoundTrip() {
        // The last two passwords are shorter than a raw DES or DESede key (8 and 24 bytes), yet
        // they still must round-trip.
        String[][] cases = { { "DES", "8bytes!!" }, { "DESEDE", "twenty-four bytes key!!!" }, { "AES", "sixteen bytes!!!" },
                { "DES", "key" }, { "DESEDE", "secret key" } };
        for (String[] c : cases) {
            ENUM_ALGORITHM_SYMMETRIC algorithm = ENUM_ALGORITHM_SYMMETRIC.valueOf(c[0]);
            String encrypted = algorithm.encrypt(TEXT, c[1]);
            assertNotEquals(TEXT, encrypted);
            assertEquals(c[0], TEXT, algorithm.decrypt(encrypted, c[1]));
            try {
                // Every password holds an 'e' or '!', so the swap always changes it, e.g. "key"
                // becomes "kxy"; decryption must then throw.
                algorithm.decrypt(encrypted, c[1].replace('e', 'x').replace('!', '?'));
                fail(c[0] + " decrypted with a wrong password");
            } catch (RuntimeException expected) {
                // wrong key
            }
        }
    }

    @Test
    public void rsaEncryptsAndSigns() {
        ENUM_ALGORITHM_ASYMMETRIC rsa = ENUM_ALGORITHM_ASYMMETRIC.RSA;
        Map.Entry<String, String> keys = rsa.initKey();
        String pub = keys.getKey();
        String pri = keys.getValue();
        assertEquals(TEXT, rsa.decrypt(rsa.encrypt(TEXT, pub), pri));
        // Also checks the reverse direction: text encrypted with the private key decrypts with the
        // public key.
        assertEquals(TEXT, rsa.decrypt(rsa.encrypt(TEXT, pri), pub));

        // sign and verify take the data Base64-encoded.
        String data = Base64.encodeBase64String("data".getBytes());
        String sign = rsa.sign(data, pri);
        assertTrue(rsa.verify(data, pub, sign));
        assertFalse(rsa.verify(Base64.encodeBase64String("other".getBytes()), pub, sign));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void eccSignsAndKeepsNullCipher() {
        ENUM_ALGORITHM_ASYMMETRIC ecc = ENUM_ALGORITHM_ASYMMETRIC.ECC;
        Map.Entry<String, String> keys = ecc.initKey();
        assertEquals(TEXT, ecc.decrypt(ecc.encrypt(TEXT, keys.getKey()), keys.getValue()));

        String data = Base64.encodeBase64String("data".getBytes());
        String sign = ecc.sign(data, keys.getValue());
        assertTrue(ecc.verify(data, keys.getKey(), sign));
        assertFalse(ecc.verify(Base64.encodeBase64String("other".getBytes()), keys.getKey(), sign));
    }
}
