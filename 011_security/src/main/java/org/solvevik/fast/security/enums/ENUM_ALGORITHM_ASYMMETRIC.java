/*
 * Wraps each asymmetric algorithm behind one set of string-in, string-out operations. Each
 * constant pairs an AsymmetricAlgorithm with a default key size and a KeyFactory built once in the
 * constructor. initKey produces Base64 key strings, the public key in X.509 form and the private
 * key in PKCS#8 form. These are exactly the encodings that convertPublicKey and convertPrivateKey
 * decode for encrypt, decrypt, sign and verify. Every operation builds a new Cipher or Signature
 * per call, logs any failure, and rethrows it wrapped in a RuntimeException.
 */
package org.solvevik.fast.security.enums;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.AbstractMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.solvevik.fast.security.asymmetric.AsymmetricAlgorithm;
import org.solvevik.fast.security.asymmetric.impl.ECC;
import org.solvevik.fast.security.asymmetric.impl.RSA;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ENUM_ALGORITHM_ASYMMETRIC {

    /**
     * Default size 2048 bits, used by the no-argument initKey.
     */
    RSA(new RSA(), 2048),

    /**
     * Default size 521 bits; encrypt and decrypt use whatever Cipher ECC.getCipher returns.
     */
    @Deprecated
    ECC(new ECC(), 521),
    ;

    private static final Logger LOG = LoggerFactory.getLogger(ENUM_ALGORITHM_ASYMMETRIC.class);

    /**
     * 算法类
     */
    private final KeyFactory keyFactory;

    /**
     * Supplies the algorithm names, key generation and cipher; the enum adds the Base64 and
     * key-parsing layer on top.
     */
    private final AsymmetricAlgorithm algorithm;

    /**
     * 默认生成密钥长度
     */
    private final int keysize;

    /**
     * 生成密钥对
     */
    public Map.Entry<String, String> initKey(int keysize) {
        try {
            // The argument overrides the constant's default size; a size the generator rejects
            // ends in the RuntimeException below.
            KeyPair keyPair = this.algorithm.generateKey(keysize);

            PublicKey publicKey = keyPair.getPublic();
            PrivateKey privateKey = keyPair.getPrivate();

            String pubKey = Base64.encodeBase64String(publicKey.getEncoded());
            String priKey = Base64.encodeBase64String(privateKey.getEncoded());

            // The entry's key is the public key and its value is the private key, each
            // Base64-encoded.
            Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<>(pubKey, priKey);

            return entry;

        } catch (Exception e) {
            LOG.error("生成公、私钥对失败！", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 生成密钥对
     */
    public Map.Entry<String, String> initKey() {
        return this.initKey(this.keysize);
    }

    /**
     * 加密，公钥
     */
    public String encrypt(String content, String password) {
        try {
            Cipher cipher = this.algorithm.getCipher();
            // autoKey accepts either key string: it tries the public form first, so a private key
            // is used only when X.509 parsing fails.
            cipher.init(Cipher.ENCRYPT_MODE, this.autoKey(password));
            // getBytes uses the platform default charset, as does new String in decrypt, so both
            // sides must share it for non-ASCII text.
            byte[] bytes = cipher.doFinal(content.getBytes());
            return Base64.encodeBase64String(bytes);
        } catch (Exception e) {
            LOG.error("加密失败！", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 解密，公钥，私钥均可
     */
    public String decrypt(String content, String password) {
        try {
            Cipher cipher = this.algorithm.getCipher();
            cipher.init(Cipher.DECRYPT_MODE, this.autoKey(password));
            // content must be the Base64 text that encrypt returns, and the key must match the one
            // used to encrypt it.
            byte[] bytes = cipher.doFinal(Base64.decodeBase64(content));
            return new String(bytes);
        } catch (Exception e) {
            LOG.error("解密失败！", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 签名 私钥
     */
    public String sign(String data, String privateKey) {
        try {
            Signature signature =
                    java.security.Signature.getInstance(this.algorithm.getAlgorithmSign());
            // Signing needs a PKCS#8 private key as initKey returns it; unlike encrypt, there is
            // no fallback to the other key form.
            signature.initSign(this.convertPrivateKey(privateKey));
            // data is Base64-decoded before it is fed in, so callers pass Base64 text, and verify
            // must receive the same Base64 string.
            signature.update(Base64.decodeBase64(data));
            return Base64.encodeBase64String(signature.sign());
        } catch (Exception e) {
            LOG.error("签名失败！", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 验签 公钥
     */
    public boolean verify(String data, String publicKey, String sign) {
        try {
            Signature signature =
                    java.security.Signature.getInstance(this.algorithm.getAlgorithmSign());
            signature.initVerify(this.convertPublicKey(publicKey));
            signature.update(Base64.decodeBase64(data));
            // A well-formed signature that does not match returns false; malformed keys or
            // algorithm errors throw instead.
            return signature.verify(Base64.decodeBase64(sign));
        } catch (Exception e) {
            LOG.error("验签失败！", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 入参能按X.509解析则是证书（公钥），否则按原始密钥（私钥）解析
     */
    private Key autoKey(String password) throws InvalidKeySpecException {
        try {
            // An InvalidKeySpecException from the X.509 parse triggers the PKCS#8 attempt; if that
            // also fails, its exception reaches the caller.
            return this.convertPublicKey(password);
        } catch (InvalidKeySpecException e) {
            return this.convertPrivateKey(password);
        }
    }

    /**
     * 构建PublicKey格式，RSA和ECC格式一致
     */
    private PublicKey convertPublicKey(String publicKey) throws InvalidKeySpecException {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(Base64.decodeBase64(publicKey));
        return this.keyFactory.generatePublic(x509KeySpec);
    }

    /**
     * 构建PrivateKey格式，RSA和ECC格式一致
     */
    private PrivateKey convertPrivateKey(String privateKey) throws InvalidKeySpecException {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(Base64.decodeBase64(privateKey));
        return this.keyFactory.generatePrivate(pkcs8KeySpec);
    }

    ENUM_ALGORITHM_ASYMMETRIC(AsymmetricAlgorithm algorithm, int keysize) {
        this.algorithm = algorithm;
        this.keysize = keysize;
        try {
            // A failure here throws during enum class initialization, which leaves every constant
            // of this enum unusable.
            this.keyFactory = KeyFactory.getInstance(algorithm.getAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            throw new RuntimeException("构造密钥" + algorithm.getAlgorithm() + "工厂失败！", e);
        }
    }
}
