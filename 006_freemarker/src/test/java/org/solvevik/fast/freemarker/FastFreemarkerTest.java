/*
 * Exercises the template helpers. It fills templates into strings from a map or a single name and
 * value, using the default configuration, a configuration rooted at a classpath directory, or an
 * in-memory string loader. It writes output files under each file-exists mode, re-encodes output
 * into a different charset, and uses the FreemarkerMate wrapper. extendsTemplates registers custom
 * methods, tags and shared values through static calls before filling ext.ftl. Its expected output
 * and captured arguments therefore depend on those registrations happening first.
 */
package org.solvevik.fast.freemarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE;
import org.solvevik.fast.freemarker.method.ClassMethod;
import org.solvevik.fast.freemarker.method.EndsWithMethod;
import org.solvevik.fast.freemarker.method.HasFieldMethod;
import org.solvevik.fast.freemarker.method.StartsWithMethod;
import org.solvevik.fast.freemarker.method.UnderlineToCamelCaseMethod;
import org.solvevik.fast.freemarker.tag.ImportStaticClassTag;
import org.solvevik.fast.freemarker.tag.RemoveRepeatLineTag;
import org.solvevik.fast.freemarker.tag.TrimTag;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.TemplateMethodModelEx;

public class FastFreemarkerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class Parent {
        public String inherited;
    }

    public static class Child extends Parent {
        @SuppressWarnings("unused")
        private String secret;
    }

    /**
     * Decodes the whole file with the given charset, so the test can check which encoding was used
     * when the file was written.
     */
    private static String read(File file, String charset) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    @Test
    public void rendersTemplates() throws Exception {
        Map<String, Object> data = Collections.singletonMap("name", "a");
        assertEquals("Hello a!", FastFreemarker.fill("ftl/hello.ftl", data));
        assertEquals("Hello b!", FastFreemarker.fill("ftl/hello.ftl", "name", "b"));
        // Rooting the configuration at /ftl means the template is then named without the directory
        // prefix.
        assertEquals("Hello c!", FastFreemarker.fill(FastFreemarker.bornConfig("/ftl"), "hello.ftl", "name", "c"));
        StringTemplateLoader loader = new StringTemplateLoader();
        loader.putTemplate("s", "S ${name}");
        assertEquals("S a", FastFreemarker.fill(FastFreemarker.bornConfig(loader), "s", data));

        // The out directory does not exist yet, so born is expected to create the missing parent
        // directories.
        String target = new File(tmp.getRoot(), "out/a.txt").getPath();
        AtomicInteger calls = new AtomicInteger();
        // The data comes from a supplier, and the counter records how many times it is actually
        // asked for.
        File born = FastFreemarker.born("ftl/hello.ftl", () -> {
            calls.incrementAndGet();
            return Collections.singletonMap("name", "中文");
        }, target, ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
        assertEquals("Hello 中文!", read(born, "UTF-8"));
        // The file already exists and SKIP is given, so the count staying at 1 shows the supplier
        // is not called when nothing is written.
        FastFreemarker.born("ftl/hello.ftl", () -> calls.incrementAndGet(), target, ENUM_FILE_EXIST_SOLVE_TYPE.SKIP);
        assertEquals(1, calls.get());
        // With a.txt already present, this mode is expected to write beside it as "a (2).txt".
        File renamed = FastFreemarker.born("ftl/hello.ftl", "UTF-8", data, target, "UTF-8", ENUM_FILE_EXIST_SOLVE_TYPE.RENAME_APPEND_INDEX);
        assertEquals("a (2).txt", renamed.getName());
        assertEquals("Hello a!", read(renamed, "UTF-8"));

        File gbk = new File(tmp.getRoot(), "gbk.txt");
        // The template is read as UTF-8 but the output stream is encoded as GBK, so the check
        // below must decode with GBK.
        FastFreemarker.write("ftl/hello.ftl", "UTF-8", "name", "中文", new FileOutputStream(gbk), "GBK");
        assertEquals("Hello 中文!", read(gbk, "GBK"));

        // The mate carries its own template root, so its template names omit "ftl/".
        FreemarkerMate mate = new FreemarkerMate("/ftl");
        assertEquals("Hello m!", mate.fill("hello.ftl", "name", "m"));
        File mateFile = new File(tmp.getRoot(), "mate.txt");
        mate.born("hello.ftl", data, mateFile.getPath());
        assertEquals("Hello a!", read(mateFile, "UTF-8"));
    }

    @Test
    public void extendsTemplates() throws Exception {
        FastFreemarker.register(ClassMethod.class);
        FastFreemarker.register(HasFieldMethod.class);
        FastFreemarker.register(StartsWithMethod.class);
        FastFreemarker.register(EndsWithMethod.class);
        FastFreemarker.register(UnderlineToCamelCaseMethod.class);
        FastFreemarker.register(ImportStaticClassTag.class);
        FastFreemarker.register(RemoveRepeatLineTag.class);
        FastFreemarker.register(TrimTag.class);
        FastFreemarker.register("pi", FastFreemarker.wrap(3));
        FastFreemarker.register("StaticMath", FastFreemarker.parseStaticMethod(Math.class));
        List<Object> captured = new ArrayList<>();
        // Records the unwrapped first argument of each call and returns an empty string, so a call
        // prints nothing into the output.
        FastFreemarker.register("capture", (TemplateMethodModelEx) args -> {
            captured.add(FastFreemarker.getWrappedObject(args.get(0)));
            return "";
        });

        String out = FastFreemarker.fill("ftl/ext.ftl", Collections.singletonMap("name", "root"));
        assertEquals("String\ntrue false\ntrue false userName\n2 1\na\r\nb\r\n[WHERE a=1;][]\n3 5\n", out);
        // Captured arguments come in template call order: the data model map, then null, then the
        // plain string "root".
        assertEquals("root", ((Map<?, ?>) captured.get(0)).get("name"));
        assertNull(captured.get(1));
        assertEquals("root", captured.get(2));
    }
}
