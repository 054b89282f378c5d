package org.solvevik.fast.reflect;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 跟踪方法栈
 */
public final class FastTrace {

    private static final Logger log = LoggerFactory.getLogger(FastTrace.class);

    private FastTrace() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 获取当前堆栈轨迹指定的调用栈信息<br>
     * ex：<br>
     * &nbsp&nbsp&nbspclass A{ <br>
     * &nbsp&nbsp&nbsp&nbspm(){ <br>
     * &nbsp&nbsp&nbsp&nbsp&nbsp&nbspb.n();<br>
     * &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp//把它输出为1<br>
     * &nbsp&nbsp&nbsp&nbsp }<br>
     * &nbsp&nbsp&nbspclass B{<br>
     * &nbsp&nbsp&nbsp&nbspn(){<br>
     * &nbsp&nbsp&nbsp&nbsp&nbsp&nbspFastTrace.getCallMethodName(1);<br>
     * &nbsp&nbsp&nbsp&nbsp}<br>
     * &nbsp&nbsp&nbsp&nbsp}<br>
     *
     * @param stack
     * @return
     */
    private static StackTraceElement getStackTraceElement(int stack) {

		/*
		 * 跳过第一个元素（Thread.getStackTrace自身），再跳过所有FastTrace类中的栈帧，
		 * 剩下的第一个就是调用FastTrace的维度，之后再跳过stack层
		 */
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

        // skip(1) drops the getStackTrace frame. The filter then removes every FastTrace frame, so
        // stack 0 is the method that called a public FastTrace method.
        StackTraceElement element = Arrays.stream(stacks).skip(1)
                .filter((it) -> !FastTrace.class.getName().equals(it.getClassName()))
                .skip(stack)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("无法获取指定的栈信息！"));

        log.debug("取得栈信息：{}", element);
        return element;
    }

    /**
     * 获取指定的方法调用名称
     *
     * @see #getStackTraceElement(int)
     * @param stack
     * @return
     */
    private static String getCallMethodName(int stack) {
        return getStackTraceElement(stack).getMethodName();
    }

    /**
     * 获取当前方法调用名称
     *
     * @return
     */
    public static String getCurrentCallMethodName() {
        // Returns the name of the method that calls this.
        return getCallMethodName(0);
    }

    /**
     * 获取之前的方法调用名称
     *
     * @return
     */
    public static String getPreviousCallMethodName() {
        // Returns the name of the method one frame further out, the caller's caller.
        return getCallMethodName(1);
    }

    /**
     * 获得指定的调用类的栈信息
     *
     * @see #getStackTraceElement(int)
     * @param stack
     * @return
     */
    private static String getCallClassName(int stack) {
        return getStackTraceElement(stack).getClassName();
    }

    /**
     * 获得指定栈的调用类
     *
     * @see #getCallClassName(int)
     * @param stack
     * @param <T>
     * @return 指定的调用类
     * @throws ClassNotFoundException
     */
    private static <T> Class<T> getCallClass(int stack) throws ClassNotFoundException {
        String className = getCallClassName(stack);
        // Class.forName(String) uses FastTrace's class loader. A caller class visible only to
        // another loader gives ClassNotFoundException.
        return (Class<T>) Class.forName(className);
    }

    /**
     * 获取当前调用栈的类
     *
     * @see #getCallClass(int)
     * @param <T>
     * @return 当前调用栈的类
     * @throws ClassNotFoundException
     */
    public static <T> Class<T> getCurrentCallClass() throws ClassNotFoundException {
        return getCallClass(0);
    }

    /**
     * 获取之前调用栈的类
     *
     * @see #getCallClass(int)
     * @param <T>
     * @return 之前调用栈的类
     * @throws ClassNotFoundException
     */
    public static <T> Class<T> getPreviousCallClass() throws ClassNotFoundException {
        return getCallClass(1);
    }

    /**
     * 获取指定的调用类
     *
     * @see #getCallClass(int)
     * @param stack
     * @param <T>
     * @return 指定的调用类
     * @throws ClassNotFoundException
     */
    public static <T> Class<T> getPreviousCallClass(int stack) throws ClassNotFoundException {
        // stack 0 gives the same result as getCurrentCallClass, and 1 the same as
        // getPreviousCallClass().
        return getCallClass(stack);
    }

}
