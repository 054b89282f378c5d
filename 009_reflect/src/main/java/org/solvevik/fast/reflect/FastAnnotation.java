/*
 * Finds the fields or methods that carry a given annotation and hands each member, with its
 * annotation instance, to a callback. findFieldsByAnnotation collects matching fields into a map
 * by passing map::put as that callback to handleElementsByAnnotation. handleElementsByAnnotation
 * reads one class's declared members, lets handleStream filter them by visibility and annotation
 * presence, and then, if asked, repeats the same steps on each superclass. A subclass's matches
 * therefore reach the callback before those of its superclasses.
 */
package org.solvevik.fast.reflect;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * @Description 注解相关工具
 */
public final class FastAnnotation {
	
	/**
	 * Throwing here stops instantiation even when the constructor is reached through reflection.
	 */
	private FastAnnotation() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
	
	/**
	 * 获取字段的注解
	 *
	 * @param cls
	 *            类
	 * @param name
	 *            字段名称
	 * @param forceAccess
	 *            是否强制访问
	 * @param annoCls
	 *            注解类型
	 * @return 返回注解，如果字段上没有该注解则为空。
	 */
	public static <T extends Annotation> T getFieldAnnotation(final Class<?> cls, final String name,
			final boolean forceAccess, Class<T> annoCls) {
		// FieldUtils.getField searches the class and its ancestors, and forceAccess lets
		// non-public fields be found; the result is null when the field lacks annoCls.
		return FieldUtils.getField(cls, name, forceAccess).getAnnotation(annoCls);
	}
	
	/**
	 * 获取含有某注解的字段
	 *
	 * @param cls_target
	 *            目标类
	 * @param _private
	 *            是否包含非public的字段
	 * @param _super
	 *            是否从父类中获取符合条件的字段
	 * @param cls_anno
	 *            含有的注解类型
	 * @return Map 返回被注解标注的字段，字段为key，注解实例为value
	 */
	public static <T extends Annotation> Map<Field, T> findFieldsByAnnotation(final Class<?> cls_target,
			final boolean _private, final boolean _super, final Class<T> cls_anno) {
		// A HashMap keeps no order, so the fields come back in no fixed sequence.
		Map<Field, T> map = new HashMap<>();
		handleElementsByAnnotation(cls_target, _super, cls_anno, ElementType.FIELD, _private, map::put);
		return map;
	}
	
	/**
	 * 处理注解
	 *
	 * @param cls_target
	 *            目标类
	 * @param _super
	 *            是否从父类中获取符合条件的成员
	 * @param cls_anno
	 *            使用注解
	 * @param type
	 *            {@link ElementType#FIELD}或者{@link ElementType#METHOD}
	 * @param _private
	 *            是否包含非public的成员
	 * @param consumer
	 *            处理消费
	 */
	public static <T extends Annotation, U extends Member & AnnotatedElement> void handleElementsByAnnotation(
			final Class<?> cls_target, final boolean _super, final Class<T> cls_anno, ElementType type,
			boolean _private, BiConsumer<U, T> consumer) {
		// Only FIELD and METHOD have branches, so any other ElementType ends in the exception
		// below.
		switch (type) {
		case FIELD:
			Field[] fields = cls_target.getDeclaredFields();
			// The unchecked cast requires the caller's U to match the branch: FIELD needs a Field
			// consumer and METHOD needs a Method consumer.
			handleStream((U[]) fields, cls_anno, _private, consumer);
			break;
		
		case METHOD:
			Method[] methods = cls_target.getDeclaredMethods();
			handleStream((U[]) methods, cls_anno, _private, consumer);
			break;
		
		default:
			throw new IllegalArgumentException(type.name() + "，不支持！");
		
		}
		
		// getDeclared* excludes inherited members, so superclasses are walked by recursion after
		// the current class has been handled.
		if (_super) {
			Class<?> clazz = cls_target.getSuperclass();
			// getSuperclass is null for interfaces and primitives, and the recursion stops before
			// Object, so Object's members are never inspected.
			if (clazz != null && clazz != Object.class) {
				handleElementsByAnnotation(clazz, _super, cls_anno, type, _private, consumer);
			}
		}
	}
	
	private static <T extends Annotation, U extends Member & AnnotatedElement> void handleStream(U[] us, Class<T> anno,
			boolean _private, BiConsumer<U, T> consumer) {
		Arrays.stream(us).filter((u) -> {
			// With _private true, any modifier passes; otherwise only public members are kept, and
			// every member must also carry the annotation.
			return (_private || Modifier.isPublic(u.getModifiers())) && u.isAnnotationPresent(anno);
			
		}).forEach((u) -> {
			// The filter has already checked isAnnotationPresent, so getAnnotation here is
			// non-null.
			consumer.accept(u, u.getAnnotation(anno));
		});
	}
	
}
