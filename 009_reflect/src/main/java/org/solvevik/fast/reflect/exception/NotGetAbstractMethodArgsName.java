/*
 * Unchecked exception for an abstract method whose parameter names cannot be read.
 */
package org.solvevik.fast.reflect.exception;

import java.lang.reflect.Method;

/**
 * @description 无法获取方法参数名称，因为该方法是抽象的
 */
public class NotGetAbstractMethodArgsName extends RuntimeException {

	private static final long serialVersionUID = -71631037037388159L;

	public NotGetAbstractMethodArgsName(Method method) {
		// The message embeds the method's string form.
		super("不能得到方法：" + method + "的参数名称，因为该方法是抽象的。");
	}

}
