/*
 * Compiles generated sources with FastCompile.javac and loads the results through FastClassLoader.
 * Every file lives under a TemporaryFolder, and the class-loader test swaps the thread's context
 * loader and restores it in finally.
 */
package org.solvevik.fast.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastCompileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the code as UTF-8 into <name>.java and returns the file so it can be compiled singly.
     */
    private File source(File dir, String name, String code) throws Exception {
        File file = new File(dir, name + ".java");
        Files.write(file.toPath(), code.getBytes("UTF-8"));
        return file;
    }

    /**
     * javac takes either a folder, compiling all of it so A can resolve B, or a single source
     * file. Every .class file lands flat in out because no package is declared.
     */
    @Test
    public void compilesFolderAndFile() throws Exception {
        File src = tmp.newFolder("src");
        source(src, "A", "public class A { public B b() { return new B(); } }");
        source(src, "B", "public class B { }");
        File single = source(tmp.newFolder("one"), "C", "public class C { }");
        String out = tmp.newFolder("out").getPath();

        FastCompile.javac(src.getPath(), out);
        FastCompile.javac(single.getPath(), out);
        for (String name : new String[] { "A", "B", "C" }) {
            assertTrue(name, new File(out, name + ".class").isFile());
        }
    }

    /**
     * A syntax error in the source is reported as a RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void refusesBrokenSource() throws Exception {
        File bad = source(tmp.getRoot(), "Bad", "public class Bad { int x = ; }");
        FastCompile.javac(bad.getPath(), tmp.newFolder("bad").getPath());
    }

    /**
     * Packaged classes are compiled. InJar.class is then put into a jar one folder below libs,
     * while InFolder stays a plain class directory.
     */
    @Test
    public void addsJarsAndFoldersToContextLoader() throws Exception {
        File src = tmp.newFolder("jsrc");
        source(src, "InJar", "package p; public class InJar { }");
        source(tmp.newFolder("fsrc"), "InFolder", "package q; public class InFolder { }");
        File classes = tmp.newFolder("jclasses");
        File folder = tmp.newFolder("fclasses");
        FastCompile.javac(src.getPath(), classes.getPath());
        FastCompile.javac(new File(tmp.getRoot(), "fsrc/InFolder.java").getPath(), folder.getPath());

        File libs = tmp.newFolder("libs", "nested");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(libs, "in.jar")))) {
            jar.putNextEntry(new JarEntry("p/InJar.class"));
            jar.write(Files.readAllBytes(new File(classes, "p/InJar.class").toPath()));
            jar.closeEntry();
        }

        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // A fresh URLClassLoader with no URLs becomes the context loader. The additions therefore
        // go to a throwaway loader, which is closed in finally.
        URLClassLoader loader = new URLClassLoader(new URL[0], old);
        thread.setContextClassLoader(loader);
        try {
            // Passing libs finds the jar in its nested folder. Both classes then load with the
            // context loader itself as their defining loader.
            FastClassLoader.addJar(new File(tmp.getRoot(), "libs"));
            FastClassLoader.add(folder.getPath());
            assertEquals(loader, Class.forName("p.InJar", true, loader).getClassLoader());
            assertEquals(loader, Class.forName("q.InFolder", true, loader).getClassLoader());

            // tryAddJar accepts a missing path without throwing. addJar with a String path throws
            // FileNotFoundException, and the message names the path.
            FastClassLoader.tryAddJar(new File(tmp.getRoot(), "missing"));
            try {
                FastClassLoader.addJar(new File(tmp.getRoot(), "missing").getPath());
                throw new AssertionError("missing path accepted");
            } catch (FileNotFoundException expected) {
                assertTrue(expected.getMessage().contains("missing"));
            }
        } finally {
            thread.setContextClassLoader(old);
            loader.close();
        }

        // With the system loader as the context loader, add(File) still leaves q.InFolder loadable
        // through it.
        thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
        try {
            FastClassLoader.add(folder);
            assertEquals("q.InFolder", Class.forName("q.InFolder", true, thread.getContextClassLoader()).getName());
        } finally {
            thread.setContextClassLoader(old);
        }
    }
}
