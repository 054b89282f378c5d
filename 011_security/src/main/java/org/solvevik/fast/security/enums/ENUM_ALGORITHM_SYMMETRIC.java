/*
 * Encrypts text with a password for each constant's symmetric algorithm. Each call derives the key
 * from the password through the constant's SymmetricAlgorithm, builds a Cipher from its bare
 * algorithm name, and Base64-encodes the ciphertext. decrypt reverses these steps, so it needs the
 * same constant and the same password.
 */
package org.solvevik.fast.security.enums;

import java.security.Key;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.solvevik.fast.security.symmetric.SymmetricAlgorithm;
import org.solvevik.fast.security.symmetric.impl.AES;
import org.solvevik.fast.security.symmetric.impl.DES;
import org.solvevik.fast.security.symmetric.impl.DESEDE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ENUM_ALGORITHM_SYMMETRIC {

    DES(new DES()),
    DESEDE(new DESEDE()),
    AES(new AES()),
    ;

    private static final Logger LOG = LoggerFactory.getLogger(ENUM_ALGORITHM_SYMMETRIC.class);

    /**
     * 算法
     */
    private final SymmetricAlgorithm algorithm;

    public String encrypt(String content, String password) {
        try {
            Key key = this.algorithm.generateKey(password);
            // The bare name leaves mode and padding to the provider's defaults, so both sides must
            // run with the same provider settings.
            Cipher cipher = Cipher.getInstance(this.algorithm.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String data = Base64.encodeBase64String(cipher.doFinal(content.getBytes()));
            // Logs the Base64 ciphertext at debug level.
            LOG.debug(data);
            return data;
        } catch (Exception e) {
            LOG.error("加密失败！", e);
            throw new RuntimeException(e);
        }
    }

    public String decrypt(String content, String password) {
        try {
            Key key = this.algorithm.generateKey(password);
            Cipher cipher = Cipher.getInstance(this.algorithm.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);
            // new String uses the default charset, matching getBytes in encrypt.
            String data = new String(cipher.doFinal(Base64.decodeBase64(content)));
            return data;
        } catch (Exception e) {
            LOG.error("解密失败！", e);
            throw new RuntimeException(e);
        }
    }


    ENUM_ALGORITHM_SYMMETRIC(SymmetricAlgorithm algorithm) {
        this.algorithm = algorithm;
    }
}
