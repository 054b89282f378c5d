package org.solvevik.fast.security.symmetric.impl;

import java.security.Key;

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
        DESKeySpec desKeySpec = new DESKeySpec(password.getBytes());
        SecretKey key = keyFactory.generateSecret(desKeySpec);
        return key;
    }
}
