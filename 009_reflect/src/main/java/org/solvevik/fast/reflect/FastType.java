package org.solvevik.fast.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.reflect.generics.reflectiveObjects.WildcardTypeImpl;

/**
 * 参数类型相关，获取泛型的实际类型
 */
public final class FastType {
	private static final Logger log = LoggerFactory.getLogger(FastType.class);
	
	/**
	 * Wildcards are recognised only by this exact JDK implementation class, not by the
	 * WildcardType interface.
	 */
	private static final Class<?> CLASS_WILDCARD = WildcardTypeImpl.class;
	
	/**
	 * Entries are never evicted. A computation that throws stores nothing, so it is retried on the
	 * next call.
	 */
	private static final Map<Class<?>, Class<?>[]> CACHE_ACTUAL_TYPE = new ConcurrentHashMap<>();
	
	/**
	 * 返回实际的类型<br>
	 * 如果为 {@link ParameterizedType}类型的，将返回实际的类型 如果为普通类型，将返回空的Optional
	 * 
	 * @param type
	 *            类型
	 * @return 实际的类型
	 */
	private static Optional<Class<?>[]> getActualType(Type type) {
		Class<?>[] actualType = null;

		if (type instanceof ParameterizedType) {
			Type[] types = ((ParameterizedType) type).getActualTypeArguments();
			actualType = new Class<?>[types.length];
			// Wildcards become null, e.g. Map<String, ?> gives [String.class, null].
			removeWildcardType(types);
			// A nested parameterized type gives its raw class, e.g. List<List<String>> gives
			// [List.class]; a type variable or generic array gives null, like a wildcard.
			for (int i = 0; i < types.length; i++) {
				Type raw = types[i] instanceof ParameterizedType ? ((ParameterizedType) types[i]).getRawType() : types[i];
				actualType[i] = raw instanceof Class<?> ? (Class<?>) raw : null;
			}
			if (log.isDebugEnabled()) {
				log.debug("得到的泛型类型为：" + Arrays.toString(types));
			}
		}
		// Any type that is not parameterized, including a plain Class, gives an empty Optional.
		return Optional.ofNullable(actualType);
	}

	/**
	 * 将?类型转化为null
	 *
	 * @param types
	 */
	private static void removeWildcardType(Type[] types) {
		for(int i = 0; i < types.length; i++) {
			if(types[i].getClass().equals(CLASS_WILDCARD)) {
				types[i] = null;
			}
		}
	}
	
	/**
	 * 获取method的实际返回值类型<br>
	 * 如果不能获取，返回空的Optional
	 * 
	 * @see #getSuperOfActualType(Class)
	 * @param method
	 * @return
	 */
	public static Optional<Class<?>[]> getReturnTypeOfActualType(@NonNull Method method) {
		Type returnType = method.getGenericReturnType();
		return getActualType(returnType);
	}
	
	/**
	 * 结果是否有值由 {@link #getReturnTypeOfActualType(Method)}决定<br>
	 * 如果不能获取，返回空的Optional
	 * 
	 * @see #getReturnTypeOfActualType(Method)
	 * @return
	 */
	public static Optional<Class<?>> getReturnTypeOfFirstActualType(Method method) {
		return getReturnTypeOfActualType(method).map((returnTypes) -> {
			// The first element is null when the first type argument is a wildcard.
			return returnTypes[0];
		});
	}
	
	/**
	 * 通过计算获得对应泛型类型的类<br>
	 * 如果指定类含有实际的类型则返回实际类型<br>
	 * 在当前的类型中查找<br>
	 * 向该类超类中查找<br>
	 * 在该类的接口中查找
	 * 
	 * @param type
	 *            一个类或者类的接口
	 * @return 泛型类型
	 */
	private static Class<?>[] computeSuperOfActualType(@NonNull final Type type) {
		if (type instanceof Class<?>) {
			Type targetType = ((Class<?>) type).getGenericSuperclass();
			
			// 此类不继承任何类
			if (targetType == null || Object.class == targetType) {
				// With no generic superclass, the class itself is examined. For a Class this
				// always yields nothing, so the search moves on to its interfaces.
				targetType = type;
			}
			Type resolvedType = targetType;
			return getActualType(targetType).orElseGet(() -> {
				/*
				 * 在超类中找不到泛型类型，将在该类的接口中查询，这里会查询第一个接口
				 */
				if (resolvedType instanceof Class<?>) {

					Type[] types = ((Class<?>) type).getGenericInterfaces();

					// Only the first interface is searched. A parameterized interface resolves
					// directly. A raw interface recurses into its own first interface.
					if (types.length > 0) {
						return computeSuperOfActualType(types[0]);
					}
					// A class without interfaces goes on to its non-generic superclass.
					if (resolvedType != type) {
						return computeSuperOfActualType(resolvedType);
					}
				}
				throw new IllegalArgumentException("无法获取类" + type.getTypeName() + "的泛型");
			});
		}
		// Any input that is not a Class must be a ParameterizedType, or this throws.
		return getActualType(type).orElseThrow(() -> new IllegalArgumentException("无法获取类" + type.getTypeName() + "的泛型"));
	}
	
	public static Class<?>[] getSuperOfActualType(final Class<?> clazz){
		return CACHE_ACTUAL_TYPE.computeIfAbsent(clazz, (key) -> {
			return FastType.computeSuperOfActualType(key);
		});
	}
	
	/**
	 * 尝试在{@link #getSuperOfActualType(Class)} 获取的泛型类型中获取第一个<br>
	 * 
	 * @param clazz
	 * @return 超类的第一个泛型类型
	 * @see #getSuperOfActualType(Class)
	 */
	public static Class<?> getSuperOfFirstActualType(Class<?> clazz) {
		Class<?>[] types = getSuperOfActualType(clazz);
		// Guards against zero length only. A null element from a wildcard is still returned.
		if(ArrayUtils.isEmpty(types)) {
			throw new IllegalStateException("不能在"+clazz+"的超类中找到泛型类型！");
		}
		return types[0];
	}
	
	private FastType() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
	
}
