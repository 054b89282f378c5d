/*
 * Supplies elliptic-curve settings: "EC" key pairs generated at the requested size, with
 * signatures made by SHA256withECDSA.
 */
package org.solvevik.fast.security.asymmetric.impl;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;

import org.solvevik.fast.security.asymmetric.AsymmetricAlgorithm;

public class ECC implements AsymmetricAlgorithm {

    @Override
    public String getAlgorithm() {
        return "EC";
    }

    @Override
    public String getAlgorithmSign() {
        return "SHA256withECDSA";
    }

    @Override
    public KeyPair generateKey(int keysize) throws Exception {
        //公钥加密算法
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("EC");
        // For EC the size picks a curve of that bit length; the enum passes 521 by default, and a
        // size the provider does not support throws InvalidParameterException.
        keyPairGen.initialize(keysize);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        return keyPair;
    }

    @Override
    public Cipher getCipher() throws Exception {
        return new NullCipher();
    }
}
