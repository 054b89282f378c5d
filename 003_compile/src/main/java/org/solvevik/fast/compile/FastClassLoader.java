/*
 * Adds jar files and class directories to a class loader at runtime by calling URLClassLoader's
 * protected addURL through reflection. tryAddJar and addJar accept one file, or walk a directory
 * for jars, and pass each one through add(File) to add(URL), which does the actual call.
 * getDefaultClassLoader picks the target loader. When that loader is not a URLClassLoader, add
 * installs a URLClassLoader child as the thread's context loader, so later calls on the same
 * thread find that child first and add their paths to it.
 */
package org.solvevik.fast.compile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import lombok.NonNull;

import org.solvevik.fast.lambda.model.TryConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>URLClassLoader扩展，加载jar包，class文件</h1>
 */
public final class FastClassLoader {

    private static final Logger log = LoggerFactory.getLogger(FastClassLoader.class);
    /**
     * Looked up once during class initialisation; if the lookup throws, the class fails to
     * initialise and none of the methods can be used.
     */
    private static final Method METHOD_addURL = getAddURLMethod();

    /**
     * 尝试去动态加载一个jar包或者目录下所有jar包到默认的类加载器，如果存在错误则直接跳过。
     *
     * @param file jar文件或者包含jar包的目录
     */
    public static void tryAddJar(File file) {
        // Every exception is swallowed, a missing path included, and logged only at debug level,
        // so a failed load leaves no other trace.
        try {
            addJar(file);
        } catch (Exception e) {
            log.debug("加载jar包失败！路径：{}", file);
        }
    }

    /**
     * 动态添加一个文件或者一个目录下所有的jar包到默认的类加载器。
     *
     * @param path jar文件或者包含jar包的目录
     */
    public static void addJar(@NonNull String path) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException, IOException {
        addJar(new File(path));
    }

    /**
     * 动态添加一个文件或者一个目录下所有的jar包到默认的类加载器。
     *
     * @param file jar文件或者包含jar包的目录
     */
    public static void addJar(@NonNull File file) throws IOException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // Checked first so that a missing path reports its absolute location instead of failing
        // inside the directory walk.
        if (!file.exists()) throw new FileNotFoundException(file.getAbsolutePath() + " 不存在！");

        // A regular file is added whatever its extension; only the directory branch filters on
        // ".jar".
        if (file.isFile()) {
            add(file);
        } else {
            // Files.find searches every depth, so jars in nested subdirectories are found;
            // try-with-resources closes the stream, which holds open directory handles.
            try (Stream<Path> paths = Files.find(
                    file.toPath(),
                    Integer.MAX_VALUE,
                    (path, basicFileAttributes) -> !Files.isDirectory(path) && path.toString().endsWith(".jar")
            )) {
                paths.map(Path::toFile).forEach((TryConsumer<File>) item -> add(item));
            }
        }
    }

    /**
     * 动态添加一个类加载路径
     *
     * @param path jar文件或者包含class的目录
     */
    public static void add(String path) throws IllegalAccessException, InvocationTargetException, MalformedURLException {
        add(new File(path));
    }

    /**
     * 动态添加一个类加载路径
     *
     * @param file jar文件或者包含class的目录
     */
    public static void add(File file) throws MalformedURLException, InvocationTargetException, IllegalAccessException {
        add(file.toURI().toURL());
    }

    /**
     * 动态添加一个类加载路径
     *
     * @param url jar文件或者包含class的目录
     */
    public static void add(URL url) throws InvocationTargetException, IllegalAccessException {
        // addURL is an instance method of URLClassLoader. A default loader that is not one (the
        // application loader from Java 9 on) gets a URLClassLoader child as the thread's context
        // loader, and the path goes there.
        ClassLoader cl = getDefaultClassLoader();
        // Example: on the first call the default loader is not a URLClassLoader, so child C is
        // created and installed; on a second call from the same thread the context loader is C, so
        // the URL goes straight into C.
        if (!(cl instanceof URLClassLoader)) {
            cl = new URLClassLoader(new URL[0], cl);
            Thread.currentThread().setContextClassLoader(cl);
        }
        // Reflection failures surface as InvocationTargetException or IllegalAccessException to
        // the caller.
        METHOD_addURL.invoke(cl, url);
    }

    /**
     * 获得默认的类加载器，首先获取线程当前类加载器，如果为null，
     * 则获取该{@code FastClassLoader}类加载器，如果还是为null，则获取系统级别的类加载器<br>
     * 如果仍为null则抛出异常
     *
     * @return 类加载器
     */
    public static ClassLoader getDefaultClassLoader() {
        ClassLoader cl = null;
        try {
            cl = Thread.currentThread().getContextClassLoader();
        } catch (Throwable e) {
            log.debug("从当前线程中获取类加载器发生错误！", e);
        }

        // Fallback order is context loader, then this class's loader, then the system loader.
        if (cl == null) {
            cl = FastClassLoader.class.getClassLoader();
            if (cl == null) {
                try {
                    cl = ClassLoader.getSystemClassLoader();
                } catch (Throwable e) {
                    log.debug("无法获取系统级类加载器！", e);
                }
            }
        }

        if (cl == null) throw new RuntimeException("无法得到类加载器");

        return cl;
    }

    private static Method getAddURLMethod() {
        try {
            Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | SecurityException e) {
            log.debug("获取URLClassLoader.addURL方法失败！", e);
            throw new IllegalStateException("获取addURL方法失败！", e);
        }
    }

    private FastClassLoader() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
