package org.solvevik.fast.reflect.model;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.junit.Assert;

/**
 * @deprecated 该对象设计时为了判断来源对象和目标对象是否和实例化对象相匹配，
 * 所以该对象的{@linkplain #equals(Object)}方法进行了重写。终极一下具体使用情况如下:<br/>
 * realSource.isAssignableFrom(source()) && realTarget.isAssignableFrom(target())
 */
@Deprecated
public class Classes {
    /**
     * 转换来源。
     */
    private Class<?> source;
    /**
     * 目标来源。
     */
    private Class<?> target;
    /**
     * 成员hashcode。
     */
    private int hashCode;

    public Classes(Class<?> source, Class<?> target) {
        Assert.assertNotNull("source不能为null", source);
        Assert.assertNotNull("target不能为null", target);

        this.source = source;
        this.target = target;

        // equals also matches supertype pairs, so the hash leaves source and target out and every
        // instance shares the builder's initial value.
        this.hashCode = new HashCodeBuilder().hashCode();
    }

    public Class<?> getSource() {
        return source;
    }

    public Class<?> getTarget() {
        return target;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails this assertion, and an argument that is not a Classes throws
        // ClassCastException instead of returning false.
        Assert.assertNotNull("待比较对象不能为null", obj);
        Classes realClasses = (Classes) obj;
        // This object matches when the argument's source and target are the same type or
        // supertypes of its own; e.g. (Integer, String) equals (Number, Object).
        Class<?> realSource = realClasses.getSource();
        Class<?> realTarget = realClasses.getTarget();
        // 确定泛型参数，必须是此对象对应的类或是该类的父类
        return realSource.isAssignableFrom(this.source) && realTarget.isAssignableFrom(this.target);
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

}
