/*
 * Compiles Java sources with the JDK's in-process compiler into a chosen output directory. javac
 * gets the compiler and a standard file manager, turns the input into source objects with
 * getJavaFileObjects, and builds options: debug info, an optional classpath from getClasspath, and
 * the output directory. It then runs the task, closes the file manager, and throws only after
 * closing if compilation failed. This needs a full JDK, because the system compiler is absent on a
 * bare runtime.
 */
package org.solvevik.fast.compile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.solvevik.fast.file.FastPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FastCompile {

    private static final Logger log = LoggerFactory.getLogger(FastCompile.class);

    /**
     * java文件编译成class文件 。 编译后的字节码主类文件数量 肯定要 大于等于 java源文件数量
     *
     * @param input     java源文件目录 或者 单个.java文件
     * @param outputDir 编译文件保存目录
     */
    public static void javac(String input, String outputDir) {
        final JavaCompiler javaCompiler = ToolProvider.getSystemJavaCompiler();
        if (javaCompiler == null) {
            throw new IllegalStateException("当前运行环境没有Java编译器！");
        }
        // The null arguments select the default diagnostic listener, locale and charset.
        final StandardJavaFileManager manager = javaCompiler.getStandardFileManager(null, null, null);
        // 传入文件路径或者文件夹都可以
        final Iterable<? extends JavaFileObject> javas = getJavaFileObjects(manager, input);

        // 编译选项
        final List<String> options = new ArrayList<>();
        options.add("-g");
        //获取类路径
        if (FastPath.PATH_LIB != null) {
            String classpath = getClasspath();
            options.add("-classpath");
            options.add(classpath);
        }
        // 编译文件保存目录
        options.add("-d");
        options.add(outputDir);
        // 编译任务
        final JavaCompiler.CompilationTask task = javaCompiler.getTask(null, manager, null, options, null, javas);
        boolean result = task.call();
        if (result) {
            log.debug("编译{}成功，输出目录：{}", input, outputDir);
        } else {
            log.error("编译" + input + "失败!");
        }
        // The manager is closed before the failure exception is thrown, so it is released on both
        // outcomes.
        try {
            manager.close();
        } catch (IOException e) {
            log.error("关闭文件管理器失败！", e);
        }
        if (!result) throw new RuntimeException("编译失败！");
    }

    private static Iterable<? extends JavaFileObject> getJavaFileObjects(StandardJavaFileManager manager, String input) {
        File file = new File(input);
        // Only the directory's direct entries are listed, not subdirectories, and the filter
        // matches any name ending in "java".
        if (file.isDirectory()) {
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith("java");
                }
            });
            return manager.getJavaFileObjects(files);
        } else {
            return manager.getJavaFileObjects(input);
        }
    }

    // 获取CLASSPATH
    private static String getClasspath() {
        // 手动指定 CLASSPATH
        final StringBuilder classpath = new StringBuilder();
        classpath.append(FastPath.PATH_CLASSES).append(File.pathSeparator);

        // 因为编译时会用到jar包，如果不知道什么jar包可以统一指定lib目录就好了
        if (FastPath.PATH_LIB != null) {
            final File libDir = new File(FastPath.PATH_LIB);
            String[] list = libDir.list((dir, name) -> name.endsWith("jar"));
            // Example: a lib directory /app/lib holding a.jar and b.jar on Unix gives
            // "<classes>:/app/lib/a.jar:/app/lib/b.jar". This line writes the prefix for the first
            // jar, and the join separator carries the prefix for each later one.
            classpath.append(libDir.getAbsolutePath() + File.separator);
            classpath.append(String.join(File.pathSeparator + libDir.getAbsolutePath() + File.separator, list));
        }
        String result = classpath.toString();
        log.debug("当前的calsspath：{}", result);
        return result;
    }

    private FastCompile() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
