/*
 * Exercises the read, write, append and transfer helpers of FastFileReadWrite with each
 * file-exists policy. A recording listener checks the order of callbacks during a transfer.
 * Results are read back through the same class, so each write is checked by a matching read. The
 * last test captures System.out to check the progress text of the console listener.
 */
package org.solvevik.fast.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE;
import static org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE.SKIP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solvevik.fast.file.listener.FileWriteListener;
import org.solvevik.fast.file.listener.impl.ConsolePrintFileWriteListener;
import org.solvevik.fast.format.FastFormatUnit;

public class FastFileReadWriteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records each call; beforeExecute and executing answer as told. */
    private static class RecordingListener implements FileWriteListener {
        /**
         * Holds "before:<length>", "success", "fail:<message>" and "after" in call order.
         * executing is not recorded.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Returned from beforeExecute; false asks the transfer not to copy anything.
         */
        boolean before = true;
        /**
         * Counts down on each executing call. The value 1 allows the first chunk, since 1 > 0, and
         * refuses the second, since 0 > 0 is false.
         */
        int executingAllowed = Integer.MAX_VALUE;

        @Override
        public boolean beforeExecute(Long length, InputStream inputStream, OutputStream outputStream) {
            calls.add("before:" + length);
            return before;
        }

        @Override
        public boolean executing(Long length, long count) {
            return executingAllowed-- > 0;
        }

        @Override
        public void afterExecute() {
            calls.add("after");
        }

        @Override
        public void fail(IOException e) {
            calls.add("fail:" + e.getMessage());
        }

        @Override
        public void success() {
            calls.add("success");
        }
    }

    private static String text(File file) throws Exception {
        return FastFileReadWrite.readText(file);
    }

    @Test
    public void writesAndReadsBack() throws Exception {
        // The parent folder d does not exist yet, so writeFile has to create it. The later SKIP
        // write leaves "one" in place.
        File f = new File(tmp.getRoot(), "d/a.txt");
        FastFileReadWrite.writeFile(f, "one".getBytes());
        FastFileReadWrite.writeFile(f, "two".getBytes(), SKIP);
        assertEquals("one", text(f));
        FastFileReadWrite.writeFile(f, "three".getBytes(), OVERWRITE);
        assertEquals("three", FastFileReadWrite.readText(f.getPath()));

        // Writes from a stream with no length and no listener; the SKIP write that follows keeps
        // "in".
        File s = FastFileReadWrite.writeFile(new File(tmp.getRoot(), "s.txt"), null, new ByteArrayInputStream("in".getBytes()), null);
        FastFileReadWrite.writeFile(s, null, new ByteArrayInputStream("x".getBytes()), null, SKIP);
        assertEquals("in", text(s));
        RecordingListener listener = new RecordingListener();
        // With a known length of 3, the listener sees before:3, then success, then after.
        FastFileReadWrite.writeFile(s, 3L, new ByteArrayInputStream("out".getBytes()), listener, OVERWRITE);
        assertEquals("out", FastFileReadWrite.readText(s, "UTF-8"));
        assertEquals(Arrays.asList("before:3", "success", "after"), listener.calls);

        String root = tmp.getRoot().getPath();
        // Writes the text in GBK to root/g.txt. Reading with the same charset returns the original
        // characters, and the SKIP write changes nothing.
        File g = FastFileReadWrite.writeFile("中文", "GBK", root, "g.txt", OVERWRITE);
        FastFileReadWrite.writeFile("skipped", "GBK", g, SKIP);
        assertEquals("中文", FastFileReadWrite.readText(g.getPath(), "GBK"));
        assertEquals("中文", FastFileReadWrite.readFile(String.class, g, "GBK"));

        // A null charset takes the object path: the ArrayList is written and then read back equal,
        // from a path and from an open stream.
        ArrayList<Integer> list = new ArrayList<>(Arrays.asList(1, 2));
        File o = FastFileReadWrite.writeFile(list, null, new File(root, "o.bin"), OVERWRITE);
        FastFileReadWrite.writeFile(new ArrayList<>(), null, o, SKIP);
        assertEquals(list, FastFileReadWrite.readFile(ArrayList.class, o.getPath(), null));
        try (InputStream in = new FileInputStream(o)) {
            assertEquals(list, FastFileReadWrite.readStream(ArrayList.class, in, null));
        }
        assertEquals("ab", FastFileReadWrite.readText(new ByteArrayInputStream("ab".getBytes()), "UTF-8"));

        // The file starts with the three UTF-8 BOM bytes. readTextNoBom drops them and returns
        // "hi".
        File bom = new File(root, "bom.txt");
        FastFileReadWrite.writeFile(bom, new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i' });
        assertEquals("hi", FastFileReadWrite.readTextNoBom(bom));
        assertEquals("hi", FastFileReadWrite.readTextNoBom(bom.getPath()));

        // Appending keeps the BOM, so bytes 3 to 6 are "hi!" and the whole file is 6 bytes.
        FastFileReadWrite.append(bom, "!".getBytes());
        assertArrayEquals("hi!".getBytes(), Arrays.copyOfRange(FastFileReadWrite.getBytes(bom.getPath()), 3, 6));
        assertEquals(6, FastFileReadWrite.openByteArrayInputStream(bom.getPath()).available());

        // The file is written under FastPath.PATH_RUNTIME in fast-file-test. Its folder is deleted
        // in finally so the runtime folder is not left changed.
        File rt = FastFileReadWrite.writeFromRuntimePath("runtime", "UTF-8", "fast-file-test", "rt.txt", OVERWRITE);
        try {
            assertEquals(new File(FastPath.PATH_RUNTIME, "fast-file-test/rt.txt").getAbsoluteFile(), rt.getAbsoluteFile());
            assertEquals("runtime", FastFileReadWrite.readFromRuntimePath(String.class, "fast-file-test/rt.txt", "UTF-8"));
        } finally {
            FastFile.delFolder(rt.getParent());
        }
    }

    @Test
    public void readsLastLine() throws IOException {
        File f = tmp.newFile();
        // An empty file gives "". A trailing newline does not count as an empty last line, and a
        // file without a final newline still returns its last text.
        assertEquals("", FastFileReadWrite.readLastLine(f));
        FastFileReadWrite.writeFile(f, "a\nlast\n".getBytes());
        assertEquals("last", FastFileReadWrite.readLastLine(f));
        FastFileReadWrite.writeFile(f, "a\nb\nlast".getBytes());
        assertEquals("last", FastFileReadWrite.readLastLine(f));
        FastFileReadWrite.writeFile(f, "only\n".getBytes());
        assertEquals("only", FastFileReadWrite.readLastLine(f));
    }

    @Test
    public void transfersWithListener() throws IOException {
        // 100000 zero bytes go through each transfer below.
        byte[] data = new byte[100000];
        RecordingListener refuse = new RecordingListener();
        refuse.before = false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // When beforeExecute refuses, nothing is written and only "after" follows. success is
        // never called.
        FastFileReadWrite.transfer(100000L, new ByteArrayInputStream(data), out, refuse);
        assertEquals(0, out.size());
        assertEquals(Arrays.asList("before:100000", "after"), refuse.calls);

        RecordingListener stop = new RecordingListener();
        // With one executing call allowed, part of the data is copied before the transfer stops.
        // The calls show no success, only "after".
        stop.executingAllowed = 1;
        FastFileReadWrite.transfer(100000L, new ByteArrayInputStream(data), out, stop);
        assertTrue(out.size() > 0 && out.size() < data.length);
        assertEquals(Arrays.asList("before:100000", "after"), stop.calls);

        out.reset();
        // Without a listener, the transfer copies all 100000 bytes.
        FastFileReadWrite.transfer(new ByteArrayInputStream(data), out);
        assertEquals(data.length, out.size());

        RecordingListener failing = new RecordingListener();
        // A read that always fails is rethrown to the caller. The listener first sees the null
        // length, then fail with the message, then after.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        try {
            FastFileReadWrite.transfer(null, broken, out, failing);
            fail();
        } catch (IOException e) {
            assertEquals("broken", e.getMessage());
        }
        assertEquals(Arrays.asList("before:null", "fail:broken", "after"), failing.calls);
    }

    @Test
    public void consoleListenerPrintsProgress() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            File f = new File(tmp.getRoot(), "p.bin");
            FastFileReadWrite.writeFile(f, 5000L, new ByteArrayInputStream(new byte[5000]), new ConsolePrintFileWriteListener());
            // Polls up to 50 × 100 ms, 5 seconds in all, for the "耗时" field before the console is
            // restored.
            for (int i = 0; i < 50 && !console.toString("UTF-8").contains("耗时"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(old);
        }
        String printed = console.toString("UTF-8");
        // The size is formatted by FastFormatUnit. The progress line carries percent, speed, time
        // left and whole seconds elapsed, and a line separator ends the output.
        assertTrue(printed, printed.contains("大小：" + FastFormatUnit.toAutoFileSizeUnit(5000)));
        assertTrue(printed, printed.matches("(?s).*进度：[\\d.]+%,\t速度：\\S+B/s,\t剩余时间：\\S+,\t耗时：\\d+秒.*"));
        assertTrue(printed, printed.contains(System.lineSeparator()));
    }
}
