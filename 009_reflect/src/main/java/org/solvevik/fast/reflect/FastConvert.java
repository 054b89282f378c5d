/*
 * Flattens a JavaBean into a map from property paths to leaf values using JavaBeans introspection.
 * The public overloads create the map, and the private overload recurses through readable
 * properties with a growing key prefix. A property whose declared getter type
 * FastReflect.isSimpleProperty accepts is stored as is; any other non-null value is walked as a
 * nested bean.
 */
package org.solvevik.fast.reflect;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 将对象转换为指定的类型
 */
public class FastConvert {

    /**
     * Bean对象转Map
     *
     * @param obj
     * @return
     * @throws IntrospectionException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Map<String, Object> toSimpleMap(Object obj) throws IntrospectionException,
            IllegalAccessException, InvocationTargetException {
        // Uses "." as the default separator, giving keys like "a1.name".
        return toSimpleMap(obj, ".");
    }

    /**
     * 用separator分隔连接对象中所有成员的key<br>
     * 比如：<br>
     * <pre>
     * class A{ name=a001}
     * class B{ a1=A,name=b001}
     * </pre>
     * 输入B，转换后key为：<br>
     * a1.name:a001<br>
     * name:b001<br>
     * 值为null的成员不会放入结果中
     *
     * @param obj
     *            需要转换的对象
     * @param separator
     *            分隔符
     * @return
     * @throws IntrospectionException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Map<String, Object> toSimpleMap(Object obj, String separator) throws IntrospectionException,
            IllegalAccessException, InvocationTargetException {
        // A null input gives null rather than an empty map.
        if (obj == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        // The empty prefix keeps top-level keys as bare property names.
        toSimpleMap(map, separator, "", obj);
        return map;
    }

    private static void toSimpleMap(Map<String, Object> map, String separator, String layer, Object obj)
            throws IntrospectionException, IllegalAccessException, InvocationTargetException {
        // The introspected properties include inherited ones and the "class" property that comes
        // from getClass.
        BeanInfo beanInfo = Introspector.getBeanInfo(obj.getClass());
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

        for (PropertyDescriptor property : propertyDescriptors) {
            String name = property.getName();
            // Any property named "class", compared case-insensitively, is skipped, so getClass
            // never becomes an entry.
            if (name.compareToIgnoreCase("class") != 0) {
                Method getter = property.getReadMethod();
                // A write-only property has no getter, so its value counts as null and it is
                // dropped like a null value.
                Object value = getter != null ? getter.invoke(obj) : null;
                if (value != null) {
                    // The choice depends on the getter's declared return type, not the runtime
                    // value, so a getter declared as Object is always recursed into.
                    if (FastReflect.isSimpleProperty(getter.getReturnType())) {
                        map.put(layer + name, value);
                    } else {
                        // Both branches give the same prefix when layer is empty. For example,
                        // B.a1 holding A{name=a001} recurses with prefix "a1.", and A's name is
                        // stored as "a1.name".
                        toSimpleMap(map, separator, layer.isEmpty() ? (name + separator) : (layer + name + separator), value);
                    }
                }
            }
        }
    }

}
