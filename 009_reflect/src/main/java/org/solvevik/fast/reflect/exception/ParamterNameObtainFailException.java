/*
 * Unchecked exception for a failure to get a method's parameter names, wrapping the failing
 * exception.
 */
package org.solvevik.fast.reflect.exception;

/**
 * @description: 参数名称获取失败
 */
public class ParamterNameObtainFailException extends RuntimeException {

	private static final long serialVersionUID = 1501092047068663658L;

	public ParamterNameObtainFailException(Exception e) {
		super("获取方法的参数名称失败！", e);
	}

}
