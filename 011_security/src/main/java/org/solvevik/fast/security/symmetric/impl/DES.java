/*
 * Turns a text password into a DES key through SecretKeyFactory, for use by the symmetric enum.
 */
package org.solvevik.fast.security.symmetric.impl;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.solvevik.fast.security.symmetric.SymmetricAlgorithm;

public class DES implements SymmetricAlgorithm {

    @Override
    public String getAlgorithm() {
        return "DES";
    }

    @Override
    public Key generateKey(String password) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(this.getAlgorithm());
        // 密钥取口令的前8个字节，不足8个字节时补零
        DESKeySpec desKeySpec = new DESKeySpec(Arrays.copyOf(password.getBytes(), DESKeySpec.DES_KEY_LEN));
        // For example "abc" gives bytes 61 62 63 followed by five zero bytes. getBytes uses the
        // default charset, so non-ASCII characters can take several of the eight bytes.
        SecretKey key = keyFactory.generateSecret(desKeySpec);
        return key;
    }
}
