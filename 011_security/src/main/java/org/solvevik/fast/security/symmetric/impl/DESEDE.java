/*
 * Turns a text password into a triple-DES (DESede) key through SecretKeyFactory, for use by the
 * symmetric enum.
 */
package org.solvevik.fast.security.symmetric.impl;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.solvevik.fast.security.symmetric.SymmetricAlgorithm;

public class DESEDE implements SymmetricAlgorithm {

    @Override
    public String getAlgorithm() {
        return "DESede";
    }

    @Override
    public Key generateKey(String password) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(this.getAlgorithm());
        // 密钥取口令的前24个字节，不足24个字节时补零
        DESedeKeySpec deSedeKeySpec = new DESedeKeySpec(Arrays.copyOf(password.getBytes(), DESedeKeySpec.DES_EDE_KEY_LEN));
        // For example, a 10-byte password fills bytes 0 to 9 and bytes 10 to 23 become zero.
        // getBytes uses the default charset, so characters can span several bytes.
        SecretKey key = keyFactory.generateSecret(deSedeKeySpec);
        return key;
    }
}
