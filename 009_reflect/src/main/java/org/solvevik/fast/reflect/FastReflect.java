/*
 * Reflection helpers for class hierarchies and members. They build sequential member streams
 * through MemberStreamSpliterator, collect fields with Spring's ReflectionUtils, and look up and
 * invoke methods through commons-lang MethodUtils. They also write fields through a setter where
 * one exists, classify simple value types (FastConvert uses this to choose between storing and
 * recursing), and read parameter names from a class file's LocalVariableTable with ASM. The only
 * shared state is the logger used by the parameter-name lookup.
 */
package org.solvevik.fast.reflect;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.SneakyThrows;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.junit.Assert;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.solvevik.fast.reflect.exception.NotGetAbstractMethodArgsName;
import org.solvevik.fast.reflect.exception.ParamterNameObtainFailException;
import org.solvevik.fast.reflect.stream.MemberStreamSpliterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * @Description 反射相关，不可实例化
 */
public final class FastReflect {

    /**
     * Used only by getMethodParameterNames, for failures and the debug dump of names.
     */
    private static final Logger log = LoggerFactory.getLogger(FastReflect.class);

    private FastReflect() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 创建字段Stream，它的遍历顺序是先父类后子类
     *
     * @param clazz
     * @return
     */
    public static Stream<Field> bornFieldStream(Class<?> clazz) {

        // The lambda supplies each class's declared fields to the spliterator, and false makes the
        // stream sequential.
        return StreamSupport
                .stream(new MemberStreamSpliterator<Field>(clazz,
                        (cls) -> cls.getDeclaredFields()), false);
    }

    /**
     * 创建方法Stream，它的遍历顺序是先父类后子类
     *
     * @param clazz
     * @return
     */
    public static Stream<Method> bornMethodStream(Class<?> clazz) {

        return StreamSupport
                .stream(new MemberStreamSpliterator<Method>(clazz,
                        (cls) -> cls.getDeclaredMethods()), false);
    }

    /**
     * 获取类的所有成员，包括继承的<br>
     * 不对返回数据进行排序
     * @see #bornFieldStream(Class)
     * @param clazz
     * @return
     */
    public static Field[] getAllDeclaredFields(Class<?> clazz) {
        // A null filter applies no filtering, so every field is collected.
        return getAllDeclaredFields(clazz, null);
    }

    /**
     * 获取类的所有成员，包括继承的<br>
     * 不对返回数据进行排序
     * @param clazz
     * @see #bornFieldStream(Class)
     * @param fieldFilter
     * @return
     */
    public static Field[] getAllDeclaredFields(Class<?> clazz, ReflectionUtils.FieldFilter fieldFilter) {
        List<Field> list = new ArrayList<>();
        // doWithFields visits the class and each superclass up to Object, including static fields,
        // and calls list::add for each field that passes the filter.
        ReflectionUtils.doWithFields(clazz, list::add, fieldFilter);
        return list.toArray(new Field[list.size()]);

    }

    /**
     * 查找第一个名称符合的public方法，结果无顺序。
     * @param clazz
     * @param name
     * @return
     * @throws NoSuchMethodException
     */
    @SneakyThrows
    public static Method findMethodFirst(Class<?> clazz, String name) {
        // JUnit's Assert throws AssertionError, not IllegalArgumentException, when an argument is
        // null.
        Assert.assertNotNull("类型不能为空", clazz);
        Assert.assertNotNull("名称不能为空", name);

        // getMethods returns public methods, including inherited and interface ones. Overloads
        // share a name, so findAny may return any one of them.
        Method[] methods = clazz.getMethods();
        Optional<Method> optional = Arrays.stream(methods)
                .filter((method) -> name.equals(method.getName()))
                .findAny();
        // @SneakyThrows lets this checked NoSuchMethodException escape without a throws clause.
        return optional.orElseThrow(() ->
                new NoSuchMethodException(String.format("不能在:%s类找到名称为：%s的方法。", clazz.getTypeName(), name))
        );
    }

    /**
     * 是否为简单属性，包括简单类型以及简单值类型的数组
     *
     * @param clazz
     * @return true表示简单数据类型<br>
     *         其中字符串、数字以及其他原生数据类型将返回true
     * @see #isSimpleValueType(Class)
     */
    public static boolean isSimpleProperty(final Class<?> clazz) {
        Assert.assertNotNull("待判断类型不能为null", clazz);
        // Only one array level counts: int[] and String[] are simple, but String[][] is not,
        // because its component String[] is not a simple value type.
        return isSimpleValueType(clazz) || (clazz.isArray()
                && isSimpleValueType(clazz.getComponentType()));
    }

    /**
     * 判断某个类型是否是简单类型<br>
     * 1. 字符串<br>
     * 2. 普通数字类型<br>
     * 3. 原生数据类型，包括封装类型<br>
     * 4. 时间类型<br>
     * 5. 枚举类型<br>
     * 6. {@link URI} ，{@link URL} ,{@link Locale} , {@link Class}
     *
     * @param clazz
     * @return
     */
    public static boolean isSimpleValueType(final Class<?> clazz) {
        Assert.assertNotNull("待判断类型不能为null", clazz);
        // The assignability checks take subclasses too, so StringBuilder, BigDecimal and
        // java.sql.Timestamp are simple, while java.time types match none of the checks and are
        // not.
        return ClassUtils.isPrimitiveOrWrapper(clazz) || clazz.isEnum()
                || CharSequence.class.isAssignableFrom(clazz)
                || Number.class.isAssignableFrom(clazz)
                || Date.class.isAssignableFrom(clazz)
                || clazz.equals(URI.class)
                || clazz.equals(URL.class) || clazz.equals(Locale.class)
                || clazz.equals(Class.class);

    }

    /**
     * 执行成员方法
     *
     * @param target 被执行方法的对象
     * @param methodName 方法的名称
     * @param parameterTypes 调用此方法的参数类型
     * @param args 调用此方法的参数
     * @return 方法执行返回的值
     */
    @SneakyThrows
    public static Object invokeMethod(final Object target, final String methodName, Class<?>[] parameterTypes, Object[] args) {
        // MethodUtils takes the arguments before the parameter types, the reverse of this method's
        // parameter order.
        return MethodUtils.invokeMethod(target, methodName, args, parameterTypes);
    }

    /**
     * 通过field注入对象，set顺序如下<br>
     * 1. 使用setXXX。{@link PropertyDescriptor#getWriteMethod()}。<br>
     * 2. 直接给字段设置值。{@link FieldUtils#writeField(Field, Object, Object, boolean)}<br>
     *
     * @param field 字段
     * @param target 目标类
     * @param value 值
     */
    @SneakyThrows
    public static void set(final Field field, final Object target, final Object value) {
        // The property is looked up by the field's name on the target's runtime class. For
        // example, a field isOpen with setOpen maps to property "open", so no descriptor matches
        // and the field is written directly.
        PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(target, field.getName());
        Method method = pd != null ? pd.getWriteMethod() : null;

        if (method != null) {
            // An exception thrown by the setter arrives wrapped in InvocationTargetException and
            // is rethrown unchecked by @SneakyThrows.
            method.invoke(target, value);
        } else {
            // forceAccess true lets private fields be written.
            FieldUtils.writeField(field, target, value, true);
        }
    }

    /**
     * 获取方法中参数的名称。<br>
     * 通过ASM获得了指定方法参数的名称。<br>
     * 使用此方法如果当前方法没有参数会返回null
     *
     * @param method
     *            需要转换的方法
     * @return 方法中参数的名称，如果当前方法不存在任何参数将放回null。
     */
    public static String[] getMethodParameterNames(Method method) {

        // 抽象方法没有方法体，无法从字节码中获取参数名称
        if (Modifier.isAbstract(method.getModifiers())) {
            // Non-default interface methods are abstract too, so they also end here.
            throw new NotGetAbstractMethodArgsName(method);
        }

        Class<?> clazz = method.getDeclaringClass();
        Class<?>[] ps = method.getParameterTypes();

        // 当前不存在任何参数的方法，将返回null
        if (ArrayUtils.isEmpty(ps)) {
            // A method with no parameters returns null, not an empty array.
            return null;
        }

        Type[] types = new Type[ps.length];
        // 各参数所在的局部变量槽位：实例方法的槽位0为this，long与double各占两个槽位
        final int[] slots = new int[ps.length];
        // For example, instance method m(long a, int b) starts at slot 1: a takes slot 1 with size
        // 2, so b takes slot 3.
        int slot = Modifier.isStatic(method.getModifiers()) ? 0 : 1;
        for (int i = 0; i < ps.length; i++) {
            // ASM Type values are compared with the descriptor's argument types below to pick the
            // exact overload.
            types[i] = Type.getType(ps[i]);
            slots[i] = slot;
            slot += types[i].getSize();
        }

        final String[] parameterNames = new String[ps.length];

        String className = clazz.getName();
        // getResourceAsStream resolves a name without a leading slash against clazz's package,
        // which is why the package prefix is removed.
        int lastDotIndex = className.lastIndexOf(".");
        // 取内部类名称的时候， 无论写法 如何，都需要使用.class结束
        className = className.substring(lastDotIndex + 1) + ".class";
        // 获得ASM类访问器，并给其设置访问适配器...
        try (InputStream is = clazz.getResourceAsStream(className)) {
            // If the class file is not found, is is null, and ASM's reader reports that as an
            // IOException, which is handled below.
            ClassReader classReader = new ClassReader(is);

            // Flags 0 leaves debug info parsed, which the LocalVariableTable needs. The visitor
            // fills parameterNames during accept, so the array is complete once accept returns.
            classReader.accept(new ClassVisitor(Opcodes.ASM4) {
                // 重写ClassVisitor（类访问器）访问方法的适配器
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    // 只拦截传递进来的方法
                    Type[] argumentTypes = Type.getArgumentTypes(desc);
                    // The name and argument types together single out one overload; the return
                    // type is not compared.
                    if (method.getName().equals(name) && Arrays.equals(argumentTypes, types)) {

                        // 重写MethodVisitor（方法访问器）局部的Local变量访问的分配的索引
                        return new MethodVisitor(Opcodes.ASM4) {

                            /**
                             * 获取方法参数的具体名称
                             *
                             * @param name 参数的名称
                             * @param desc 参数类型
                             * @param signature 描述
                             * @param start 起始位置
                             * @param end 结束位置
                             * @param index 参数索引
                             */
                            @Override
                            public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
                                // 方法体内的局部变量不在参数槽位上，忽略它们。Names come only from the
                                // LocalVariableTable, so classes compiled without debug info leave
                                // every entry null.
                                int position = ArrayUtils.indexOf(slots, index);
                                // Parameter slots are unique, so indexOf maps a variable's slot to
                                // at most one parameter position.
                                if (position >= 0) {
                                    parameterNames[position] = name;
                                }
                            }
                        };
                    }
                    // Returning null makes ASM skip the bodies of all other methods.
                    return null;
                }
            }, 0);
        } catch (IOException e) {
            log.error("获取方法的参数名称失败！", e);
            // The IOException is logged and then rethrown wrapped in this exception.
            throw new ParamterNameObtainFailException(e);
        }

        // The guard avoids building the Arrays.toString text when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("从{}方法获得的参数为：{}", method.toString(), Arrays.toString(parameterNames));
        }
        return parameterNames;

    }

    /**
     * 是否是基本类型（不包括void），可选是否包含封装类型
     *
     * @param c
     * @param wrapType
     *            是否判断封装类型，为true时封装类型也返回true
     * @return
     */
    public static boolean isBase(Class<?> c, boolean wrapType) {
        // void.class is primitive but excluded, so int.class is true and void.class is false.
        if (c.isPrimitive() && c != void.class) {
            return true;
        }
        if (wrapType) {
            // Void.class is not in the list, so it is false even with wrapType set.
            boolean _base = (c == Integer.class || c == Long.class || c == Float.class || c == Double.class || c == Boolean.class || c == Byte.class || c == Character.class
                    || c == Short.class);
            if (_base) {
                return true;
            }
        }
        // When wrapType is false, wrappers fall through to here, so Integer.class gives false.
        return false;
    }

    /**
     * 是否是数字类型
     *
     * @param c
     * @return
     */
    public static boolean isBaseNumber(Class<?> c) {
        // 原始类型及其封装类型
        boolean result = (c == Integer.class || c == int.class || c == Long.class || c == long.class || c == Float.class || c == float.class
                || c == Double.class || c == double.class || c == Byte.class || c == byte.class || c == Short.class || c == short.class);
        // char, boolean and their wrappers give false, as do BigInteger and BigDecimal, although
        // isSimpleValueType accepts the latter two.
        return result;
    }

}
