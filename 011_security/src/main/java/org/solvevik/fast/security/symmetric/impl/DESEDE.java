package org.solvevik.fast.security.symmetric.impl;

import java.security.Key;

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
        DESedeKeySpec deSedeKeySpec = new DESedeKeySpec(password.getBytes());
        SecretKey key = keyFactory.generateSecret(deSedeKeySpec);
        return key;
    }
}
