/*
 * Unchecked exception for a failed parameter conversion, keeping the original exception as its
 * cause.
 */
package org.solvevik.fast.reflect.exception;

/**
 * @description: 参数转换失败异常
 */
public class ConvertFailException extends RuntimeException {

	private static final long serialVersionUID = 7804044546629722535L;

	public ConvertFailException(String msg, Exception e) {
		super(msg, e);
	}

}
