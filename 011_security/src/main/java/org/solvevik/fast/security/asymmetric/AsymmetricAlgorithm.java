/*
 * Contract each asymmetric algorithm fills: key and signature algorithm names, key-pair
 * generation, and a cipher.
 */
package org.solvevik.fast.security.asymmetric;

import java.security.KeyPair;

import javax.crypto.Cipher;

public interface AsymmetricAlgorithm {

    String getAlgorithm();

    String getAlgorithmSign();

    KeyPair generateKey(int keysize) throws Exception;

    Cipher getCipher() throws Exception;

}
