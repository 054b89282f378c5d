/*
 * Unchecked error naming a class whose parameter cannot become a simple value.
 */
package org.solvevik.fast.http.exception;

public class UnSimpleObjectException extends RuntimeException{
  public UnSimpleObjectException(final Class<?> clazz){
    super("参数" + clazz + "，不能直接转化为简单值。");
  }
}
