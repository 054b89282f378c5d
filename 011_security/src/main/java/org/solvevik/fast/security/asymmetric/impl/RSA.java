/*
 * Supplies RSA settings: key pairs from the "RSA" generator at the requested modulus size,
 * MD5withRSA signatures, and an "RSA" cipher.
 */
package org.solvevik.fast.security.asymmetric.impl;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.solvevik.fast.security.asymmetric.AsymmetricAlgorithm;

public class RSA implements AsymmetricAlgorithm{

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getAlgorithmSign() {
        return "MD5withRSA";
    }

    @Override
    public KeyPair generateKey(int keysize) throws Exception {
        //公钥加密算法
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(getAlgorithm());
        keyPairGen.initialize(keysize);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        return keyPair;
    }

    @Override
    public Cipher getCipher() throws Exception {
        // The bare name leaves mode and padding to the provider's defaults, and one doFinal can
        // only take input shorter than the key's modulus.
        Cipher cipher = Cipher.getInstance(getAlgorithm());
        return cipher;
    }
}
