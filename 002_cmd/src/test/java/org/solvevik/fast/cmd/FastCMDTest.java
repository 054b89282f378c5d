/*
 * Covers running an external program with arguments built from annotated fields, copying a
 * classpath resource out to a folder, and the console twinkle output. The script and properties
 * files are test resources looked up by classpath path.
 */
package org.solvevik.fast.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solvevik.fast.cmd.annotation.CMDParamsName;
import org.solvevik.fast.cmd.enums.ENUM_UNAVAILABLE_HANDLE;
import org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE;

public class FastCMDTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The expected output "-s v -a 1 2 -t" shows how fields become arguments. A String is written
     * after its name, and an array puts each element after its name. A true boolean appears as the
     * bare name, while the false boolean and the null String are left out.
     */
    public static class ScriptParams extends CMDParams {
        @CMDParamsName("-s")
        private String text = "v";
        @CMDParamsName("-a")
        private String[] many = { "1", "2" };
        @CMDParamsName("-t")
        private boolean yes = true;
        @CMDParamsName("-f")
        private boolean no = false;
        @CMDParamsName("-n")
        private String none = null;
    }

    @Test(timeout = 20000)
    public void runsProgramWithAnnotatedParams() throws Exception {
        // The execute bit may be missing on a copied resource, so it is set before running. The
        // folder name contains a space, which tests path handling.
        new File(FastCMDTest.class.getResource("/cmd dir/args.sh").toURI()).setExecutable(true);
        List<String> lines = new ArrayList<>();
        // An empty anonymous subclass is used to make the executor. Each output line of the script
        // is handed to lines::add.
        new CMDExecutor("/cmd dir/args.sh", null, null) {
        }.exec(new ScriptParams(), lines::add);
        assertEquals(Arrays.asList("-s", "v", "-a", "1", "2", "-t"), lines);

        // A file that cannot be executed has to surface as an IOException instead of a normal
        // return.
        try {
            new CMDExecutor("/TestApp_Messages.properties", null, null) {
            }.exec(new ScriptParams(), null);
            fail("a file that cannot run was reported as run");
        } catch (IOException expected) {
            // not executable
        }
    }

    @Test
    public void copiesProgramOutOfJar() throws Exception {
        // A class file inside the args4j jar is copied to the temp folder under its resource path,
        // and the absolute path of the copy is returned.
        String name = "/org/kohsuke/args4j/Option.class";
        String dir = tmp.getRoot().getPath();
        String path = FastCMD.getCMDFilePath(name, ENUM_UNAVAILABLE_HANDLE.COPY_CUSTOM_DIR, dir, ENUM_FILE_EXIST_SOLVE_TYPE.SKIP);
        File copy = new File(dir, name);
        assertEquals(copy.getAbsolutePath(), path);
        assertTrue(copy.length() > 0);

        // Overwriting the copy and asking again with SKIP returns the same path and leaves the
        // "kept" content alone.
        Files.write(copy.toPath(), "kept".getBytes());
        assertEquals(path, FastCMD.getCMDFilePath(name, ENUM_UNAVAILABLE_HANDLE.COPY_CUSTOM_DIR, dir, ENUM_FILE_EXIST_SOLVE_TYPE.SKIP));
        assertEquals("kept", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void twinklePadsShorterMessage() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            FastConsole.twinkle("a message of thirty characters");
            out.reset();
            FastConsole.twinkle("%s!", "ab");
        } finally {
            System.setOut(old);
        }
        // The first message is 30 characters long. The second, "ab!", is 3, so it is preceded by a
        // carriage return and padded with 30 − 3 = 27 spaces to cover what is left of the earlier
        // text.
        assertEquals(String.format("\rab!%27s", ""), out.toString());
    }
}
