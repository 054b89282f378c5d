/*
 * Unchecked exception for a type that is neither a primitive wrapper nor a StringToBeanConvert
 * implementation.
 */
package org.solvevik.fast.reflect.exception;

/**
 * @description: 不可识别的类型转换
 */
public class NotIdentifyTypeException extends RuntimeException {

	private static final long serialVersionUID = 4819970597246058613L;

	public NotIdentifyTypeException(Class<?> cls) {
		super("传入类型：" + cls + "，不属于基本类型的包装类，也未实现StringToBeanConvert接口，无法完成转换。");
	}

}
