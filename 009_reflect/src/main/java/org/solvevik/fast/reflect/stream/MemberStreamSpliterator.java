package org.solvevik.fast.reflect.stream;

import java.lang.reflect.Member;
import java.util.Optional;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * 构建Method与Field拆分对象。
 *
 * @param <T> 成员类型：Method或是Field。
 */
public class MemberStreamSpliterator<T extends Member> implements Spliterator<T> {

    /**
     * 原始提供的拥有属性或方法的对象。
     */
    private final Class<?> clazz;

    /**
     * 方法或属性获取函数，根据提供的 java.lang.Class<?> 实例返回属性或方法数组。
     */
    private final Function<Class<?>, T[]> function;

    /**
     * 下次需要处理的类型，通常该对象为某一父类。
     */
    private Class<?> nextClass;

    /**
     * 成员Method或是Field数组。
     */
    private T[] ts;

    /**
     * 当前命中的索引位置，从零开始。
     */
    private int index;

    /**
     * 当前成员数组总成员数量。
     */
    private int length;

    /**
     * 构建Method或是Field拆分对象。
     *
     * @param clazz    原始提供的拥有属性或方法的对象。
     * @param function 函数，接受 java.lang.Class<?> 实例返回拥有的属性或方法数组。
     */
    public MemberStreamSpliterator(Class<?> clazz, Function<Class<?>, T[]> function) {
        this.clazz = clazz;
        this.function = function;

        // Traversal starts at the given class and climbs superclasses; hasNext loads the first
        // member array so that the first tryAdvance has data.
        this.nextClass = this.clazz;
        // 初始化属性或者方法
        hasNext();
    }

    @Override
    public boolean tryAdvance(Consumer<? super T> action) {
        Optional<T> next = next();
        next.ifPresent(action);
        // The return value says whether another member is ready after this one, looking past
        // superclasses without members, not whether this call passed one to the action.
        return hasNext();
    }

    @Override
    public Spliterator<T> trySplit() {
        // This spliterator is sequential only, so it never splits.
        return null;
    }

    @Override
    public long estimateSize() {
        // The total across the class hierarchy is not counted in advance, so zero is always
        // reported.
        return 0L;
    }

    @Override
    public int characteristics() {
        return IMMUTABLE | NONNULL | CONCURRENT;
    }

    private Optional<T> next() {
        Optional<T> optional;
        // 如果当前索引小于属性或方法数组长度则表示存在下一个
        if (index < length) {
            optional = Optional.of(ts[index]);
            // 索引自增
            index++;
        } else {
            optional = Optional.empty();
        }
        return optional;
    }

    private boolean hasNext() {
        boolean has = false;
        // 如果当前索引小于属性或方法数组长度则表示存在下一个
        if (index < length) {
            has = true;
        } else if (nextClass == null || Object.class == nextClass) {
            has = false;
        } else {
            // Loads the next class's members, resets the cursor and moves up one superclass; the
            // members of Object itself are never loaded, and an interface ends at its own.
            ts = function.apply(nextClass);
            length = ts.length;
            // 重置索引
            index = 0;
            // 重设下次处理的类
            nextClass = nextClass.getSuperclass();
            // A class without members of its own is passed over up to the next one that has some.
            return hasNext();
        }
        return has;
    }

}
