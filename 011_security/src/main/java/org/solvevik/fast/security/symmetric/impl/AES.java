package org.solvevik.fast.security.symmetric.impl;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import org.solvevik.fast.security.symmetric.SymmetricAlgorithm;

public class AES implements SymmetricAlgorithm {

    @Override
    public String getAlgorithm() {
        return "AES";
    }

    @Override
    public Key generateKey(String password) throws Exception {
        // The password bytes are the key, so they must be 16, 24 or 32 bytes long.
        return new SecretKeySpec(password.getBytes(), this.getAlgorithm());
    }
}
