/*
 * Runs CMDApplication subclasses through init and then execute while capturing System.out and
 * replacing System.in. The tests check parsing of args4j options, the welcome banner, the timer
 * task, and the elapsed-time line. They also check how -help, an empty argument list and the -sure
 * confirmation stop a run. Each test redirects the console in capture and puts it back in restore.
 */
package org.solvevik.fast.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.Option;

public class CMDApplicationTest {

    /**
     * Public so args4j can create it and set the private field from the -name option.
     */
    public static class NameParams extends CMDParams {
        @Option(name = "-name", metaVar = "NAME", usage = "name")
        private String name;
    }

    /** Follows the template of CMDApplication's javadoc. */
    static class NameApplication extends CMDApplication<NameParams> {
        /**
         * Set only when execute gets past executeBefore without being interrupted, so tests can
         * tell a completed run from a stopped one.
         */
        boolean ran;

        /**
         * The second argument names a message resource. With it, the tests expect English usage
         * text ("your name", "show help"). PlainApplication passes no name and gets the shipped
         * Chinese text.
         */
        NameApplication(String... args) throws Exception {
            super(args, "TestApp_Messages");
        }

        /**
         * Follows the template order: executeBefore may set interrupt, the work runs only when it
         * is not set, and executeAfter is called either way. The tests still see no elapsed-time
         * line when the run is interrupted.
         */
        @Override
        public void execute() {
            super.executeBefore();
            if (!interrupt) {
                ran = true;
            }
            super.executeAfter();
        }

        boolean interrupted() {
            return interrupt;
        }
    }

    static class PlainApplication extends CMDApplication<CMDParams> {
        PlainApplication(String... args) throws Exception {
            super(args);
        }

        @Override
        public void execute() {
            super.executeBefore();
            super.executeAfter();
        }
    }

    /**
     * One buffer is shared by every run in a test. run resets it, so printed() shows only the
     * latest application's output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldOut;
    private InputStream oldIn;
    /**
     * Set only if the application closes System.in. The test expects it to stay false after a
     * confirmation has been read.
     */
    private boolean inClosed;

    @Before
    public void capture() throws Exception {
        oldOut = System.out;
        oldIn = System.in;
        // Autoflush with UTF-8 keeps the Chinese text intact, and printed() decodes it with the
        // same charset.
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void restore() {
        System.setOut(oldOut);
        System.setIn(oldIn);
    }

    /**
     * Installs a fresh stdin holding the answer text for -sure, then constructs, initialises and
     * executes an application with the given args.
     */
    private NameApplication run(String input, String... args) throws Exception {
        out.reset();
        // close is overridden so a close call can be seen through inClosed instead of releasing
        // the stream.
        System.setIn(new ByteArrayInputStream(input.getBytes()) {
            @Override
            public void close() {
                inClosed = true;
            }
        });
        NameApplication app = new NameApplication(args);
        app.init();
        app.execute();
        return app;
    }

    private String printed() throws Exception {
        return out.toString("UTF-8");
    }

    @Test
    public void runsTheTemplate() throws Exception {
        NameApplication app = new NameApplication("-name", "tom");
        CountDownLatch ticked = new CountDownLatch(1);
        // The latch is counted down by the custom timer task, and the await below waits up to 5
        // seconds for the application to fire it.
        app.setTimerTask(new TimerTask() {
            @Override
            public void run() {
                ticked.countDown();
            }
        });
        app.init();
        app.execute();
        assertTrue(ticked.await(5, TimeUnit.SECONDS));
        assertEquals("tom", ((NameParams) app.getCmdParams()).name);
        assertTrue(app.ran);
        // The banner uses a full-width comma before "version:1.0" and has to be the first output.
        assertTrue(printed(), printed().startsWith("Welcome ，version:1.0\n"));
        assertTrue(printed(), printed().contains("耗时："));
    }

    @Test
    public void stopsForHelpAndRefusal() throws Exception {
        // -help and an empty argument list both print usage and set interrupt. The work never runs
        // and no elapsed-time line is printed.
        for (String[] args : new String[][] { { "-help" }, {} }) {
            NameApplication app = run("", args);
            assertFalse(app.ran);
            assertTrue(app.interrupted());
            assertTrue(printed(), printed().contains("-name NAME"));
            assertTrue(printed(), printed().contains("your name"));
            assertTrue(printed(), printed().contains("show help"));
            assertFalse(printed(), printed().contains("耗时"));
        }

        // -sure reads an answer from stdin: "y" and "YES" let the run go on, while "n" refuses it.
        // Parsed options are echoed as "-name：a".
        assertTrue(run("y", "-sure", "-name", "a").ran);
        assertTrue(printed(), printed().contains("-name：a"));
        assertTrue(printed(), printed().contains("耗时："));
        assertFalse(inClosed);
        assertTrue(run("YES", "-sure").ran);
        NameApplication refused = run("n", "-sure");
        assertFalse(refused.ran);
        assertFalse(printed(), printed().contains("耗时"));

        // with info logging off, -sure still asks
        Field logField = CMDApplication.class.getDeclaredField("log");
        logField.setAccessible(true);
        Object log = logField.get(null);
        Field level = log.getClass().getDeclaredField("currentLogLevel");
        level.setAccessible(true);
        Object info = level.get(log);
        level.set(log, 30);
        try {
            assertFalse(run("n", "-sure").ran);
        } finally {
            level.set(log, info);
        }
    }

    /**
     * An option unknown to the params class makes init throw CmdLineException.
     */
    @Test(expected = CmdLineException.class)
    public void refusesUnknownOption() throws Exception {
        new NameApplication("-unknown").init();
    }

    @Test
    public void printsShippedUsage() throws Exception {
        // Without a custom message resource, the usage shows the shipped Chinese descriptions of
        // -help and -sure.
        PlainApplication app = new PlainApplication("-help");
        app.init();
        app.execute();
        assertTrue(printed(), printed().contains("显示帮助信息"));
        assertTrue(printed(), printed().contains("执行前需要确认"));
    }
}
