package org.solvevik.fast.security.symmetric;

import java.security.Key;

public interface SymmetricAlgorithm {

    /**
     * 算法
     *
     * @return String
     */
    String getAlgorithm();

    /**
     * 生成密钥Key
     *
     * @return Key
     */
    Key generateKey(String password) throws Exception;
}
