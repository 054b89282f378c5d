/*
 * Tests FastFile, FastFileRename, FastPath and FileNameSuffixFilter on files in a TemporaryFolder.
 * The tests cover file creation and copy under each exists policy, existence checks, folder
 * deletion, renaming, path joining, suffix filtering, and the PATH_ROOT and PATH_LIB values of
 * FastPath when its classes are loaded from a jar.
 */
package org.solvevik.fast.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE.APPEND;
import static org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE;
import static org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE.RENAME_APPEND_INDEX;
import static org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE.RENAME_APPEND_UNIQUE;
import static org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE.SKIP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.SimpleLogger;
import org.solvevik.fast.file.filter.FileNameSuffixFilter;

public class FastFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders so names such as "sub/d.png" can be written.
     */
    private File write(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void createsFileUnderEachExistsPolicy() throws IOException {
        // The relative name "sub/a.txt" creates the sub folder along with the file.
        File a = FastFile.createFile(tmp.getRoot().getPath(), "sub/a.txt", SKIP);
        assertTrue(a.isFile());
        Files.write(a.toPath(), "x".getBytes());

        // SKIP and APPEND return the existing file and keep its 1 byte. OVERWRITE empties it to
        // length 0.
        assertEquals(a, FastFile.createFile(a, SKIP));
        assertEquals(a, FastFile.createFile(a.getPath(), APPEND));
        assertEquals(1, a.length());
        assertEquals(a, FastFile.createFile(a, OVERWRITE));
        assertEquals(0, a.length());
        // RENAME_APPEND_INDEX picks the next free index: "a (2).txt" first, then "a (3).txt" once
        // (2) exists. Names with spaces work the same way.
        assertEquals("a (2).txt", FastFile.createFile(a, RENAME_APPEND_INDEX).getName());
        assertEquals("a (3).txt", FastFile.createFile(a, RENAME_APPEND_INDEX).getName());
        File my = FastFile.createFile(tmp.getRoot().getPath(), "my report.txt", SKIP);
        assertEquals("my report (2).txt", FastFile.createFile(my, RENAME_APPEND_INDEX).getName());
        assertEquals("my report (3).txt", FastFile.createFile(my, RENAME_APPEND_INDEX).getName());
        // A bare file name with no parent folder must not make createParentDirectory fail.
        FastFile.createParentDirectory(new File("bare.txt"));
        // RENAME_APPEND_UNIQUE gives an underscore and digits before the extension.
        assertTrue(FastFile.createFile(a, RENAME_APPEND_UNIQUE).getName().matches("a_\\d+\\.txt"));
    }

    @Test
    public void copiesTestsAndDeletes() throws IOException {
        File src = write("src.txt", "hello");
        String root = tmp.getRoot().getPath();
        // Copies to a new folder d are created as needed. RENAME_APPEND_INDEX on an existing
        // target gives "c2 (2).txt".
        File copy1 = FastFile.copyFile(src, new File(root, "c1.txt"));
        File copy2 = FastFile.copyFile(src.getPath(), root + "/d/c2.txt", OVERWRITE);
        File copy3 = FastFile.copyFile(src, root + "/d/c2.txt", RENAME_APPEND_INDEX);
        for (File copy : Arrays.asList(copy1, copy2, copy3)) {
            assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));
        }
        assertEquals("c2 (2).txt", copy3.getName());
        write("kept.txt", "old");
        // SKIP leaves the existing "old" unchanged, while APPEND adds the source to give
        // "oldhello".
        assertEquals("old", new String(Files.readAllBytes(FastFile.copyFile(src, root + "/kept.txt", SKIP).toPath())));
        assertEquals("oldhello", new String(Files.readAllBytes(FastFile.copyFile(src.getPath(), root + "/kept.txt", APPEND).toPath())));

        assertTrue(FastFile.exists(root, "src.txt"));
        assertFalse(FastFile.exists(root, "none.txt"));
        assertTrue(FastFile.isFile(src.getPath()));
        assertFalse(FastFile.isDirectory(src.getPath()));
        assertTrue(FastFile.isDirectory(root));
        // For paths that do not exist, the form decides the answer. A trailing / or \ counts as a
        // folder; anything else, such as missing.txt, counts as a file.
        assertTrue(FastFile.isDirectory(root + "/missing/"));
        assertFalse(FastFile.isFile(root + "/missing\\"));
        assertTrue(FastFile.isFile(root + "/missing.txt"));

        FastFile.createDirectory(root + "/tree/x/y");
        write("tree/x/y/f.txt", "f");
        write("tree/g.txt", "g");
        // delAllFile empties the tree, including the nested folders, but keeps the tree folder
        // itself. delFolder then removes it altogether.
        assertTrue(FastFile.delAllFile(root + "/tree"));
        assertEquals(0, new File(root, "tree").list().length);
        write("tree/x/f.txt", "f");
        FastFile.delFolder(root + "/tree");
        assertFalse(new File(root, "tree").exists());
    }

    @Test
    public void renamesFiles() throws IOException {
        File a = write("a.txt", "a");
        // The new base name keeps the old extension and parent. For a file with no parent, only
        // the bare name is returned.
        assertEquals(new File(tmp.getRoot(), "c.txt"), FastFileRename.getRenameFile(a, "c"));
        assertEquals(a.getParent() + File.separator + "c.txt", FastFileRename.getRenamePathFileName(a, "c"));
        assertEquals("c.txt", FastFileRename.getRenamePathFileName(new File("a.txt"), "c"));
        assertTrue(FastFileRename.rename(a, "b"));
        assertTrue(new File(tmp.getRoot(), "b.txt").exists());
        assertFalse(a.exists());

        // Only the last suffix is removed, and a name starting with a dot is kept whole.
        // getCorrectFileName replaces "/" and "?" with "_".
        assertEquals("a.tar", FastFileRename.getFileNameNoSuffix("dir/a.tar.gz"));
        assertEquals(".gitignore", FastFileRename.getFileNameNoSuffix(new File(".gitignore")));
        assertEquals("a_b_.txt", FastFileRename.getCorrectFileName("a/b?.txt", "_"));
    }

    @Test
    public void setsPathsAndJoinsThem() {
        assertNotNull(FastPath.PATH_ROOT);
        assertNotNull(FastPath.PATH_PROJECT_NAME);
        assertNotNull(FastPath.PATH_RUNTIME);

        String s = File.separator;
        // joinPaths trims / and \ at the joins, skips empty parts, keeps a leading separator, and
        // joins with File.separator.
        assertEquals(s + "tmp" + s + "tool.sh", FastPath.joinPaths("/tmp/", "", "/tool.sh"));
        assertEquals("tools" + s + "tool.sh", FastPath.joinPaths("", "tools", "/tool.sh"));
        assertEquals("a" + s + "b" + s + "c", FastPath.joinPaths("a\\", "\\b/", "c"));
        assertEquals(new File(s + "x" + s + "y"), FastPath.joinPathsToFile("/x", "y"));
    }

    @Test
    public void pathsKeepPlusSignsOfTheJarFolder() throws Exception {
        // Packs the compiled classes of FastPath into lib.jar inside a folder named "a+b".
        File dir = tmp.newFolder("a+b");
        File jar = new File(dir, "lib.jar");
        Path classes = Paths.get(FastPath.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            // The stream is cast to an Iterable so for-each can walk it. Separators are turned
            // into '/' for jar entry names.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, out);
            }
        }
        // The loader has a null parent, so FastPath is loaded again from the jar along with the
        // jars holding its three dependencies. java.class.path points at the jar and is restored
        // in finally.
        URL[] urls = { jar.toURI().toURL(), codeSource(StringUtils.class), codeSource(LoggerFactory.class), codeSource(SimpleLogger.class) };
        String classPath = System.getProperty("java.class.path");
        System.setProperty("java.class.path", jar.getPath());
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            Class<?> path = Class.forName(FastPath.class.getName(), true, loader);
            // Both paths come out as the folder with its '+' intact.
            assertEquals(dir.getAbsolutePath(), path.getField("PATH_ROOT").get(null));
            assertEquals(dir.getAbsolutePath(), path.getField("PATH_LIB").get(null));
        } finally {
            System.setProperty("java.class.path", classPath);
        }
    }

    /**
     * Returns the jar or folder location the class was loaded from.
     */
    private static URL codeSource(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }

    @Test
    public void filtersBySuffix() throws IOException {
        write("a.txt", "");
        write("b.JPG", "");
        write("c.png", "");
        write("sub/d.png", "");
        // The suffix match ignores case, so b.JPG passes. The folder sub passes too, and c.png is
        // left out.
        String[] names = tmp.getRoot().list(new FileNameSuffixFilter("txt", "jpg"));
        Arrays.sort(names);
        assertArrayEquals(new String[] { "a.txt", "b.JPG", "sub" }, names);
    }
}
