package org.solvevik.fast.reflect;

/**
 * 字符串转对象实现<br>
 *
 * @param <T>
 */
public interface StringToBeanConvert<T> {
    /**
     * Converts one string to a T. Handling of null or malformed input is left to each
     * implementation.
     */
    T valueOf(String str);
}
