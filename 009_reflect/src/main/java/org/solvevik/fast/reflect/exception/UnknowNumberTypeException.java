/*
 * Unchecked exception for an unrecognised number wrapper class, which is named in the message.
 */
package org.solvevik.fast.reflect.exception;

/**
 * @description: 未识别的数字包装类
 */
public class UnknowNumberTypeException extends RuntimeException {

	private static final long serialVersionUID = -3899783367472672553L;

	public UnknowNumberTypeException(Class<?> clazz) {
		super("未知的数字类型：" + clazz);
	}

}
