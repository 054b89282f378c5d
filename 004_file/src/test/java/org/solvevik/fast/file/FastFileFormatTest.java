/*
 * Covers suffix handling by name, file-type detection from the first bytes of a file, and charset
 * detection. Every file is written into a TemporaryFolder.
 */
package org.solvevik.fast.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastFileFormatTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, byte[] data) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void namesSuffixes() throws IOException {
        // The String form returns the text after the last dot without the dot, and "" when the
        // only dot is in a folder name. The File form keeps the dot, as in ".gz".
        assertEquals("txt", FastFileFormat.getSuffix("dir" + File.separator + "b.txt"));
        assertEquals("", FastFileFormat.getSuffix("a.d" + File.separator + "b"));
        assertEquals(".gz", FastFileFormat.getSuffix(new File("x.tar.gz")));
        assertEquals("", FastFileFormat.getSuffix(new File("x")));

        // setSuffix(File) renames the file on disk and reports success. The String form only
        // builds the new path and accepts "md" or ".md".
        File a = write("a.txt", new byte[0]);
        assertTrue(FastFileFormat.setSuffix(a, "md"));
        assertTrue(new File(tmp.getRoot(), "a.md").exists());
        assertEquals(new File(tmp.getRoot(), "b.md").getPath(), FastFileFormat.setSuffix(new File(tmp.getRoot(), "b.txt").getPath(), ".md"));
        assertEquals("b.md", FastFileFormat.setSuffix("b.txt", "md"));
    }

    @Test
    public void detectsFileTypeByHeader() throws IOException {
        // getHeader returns the first n bytes as uppercase hex, here 4 bytes giving "89504E47".
        // getSuffix maps that header to a type name.
        File png = write("x", new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10 });
        assertEquals("89504E47", FastFileFormat.getHeader(png, 4));
        assertEquals("png", FastFileFormat.getSuffix(png, 4));
        assertEquals("pdf", FastFileFormat.getSuffix(write("y", "%PDF-1.4".getBytes()), 5));

        // A header with no known mapping throws a RuntimeException naming the file's absolute
        // path. Once the extra properties resource is loaded, the same header maps to "myt".
        File mine = write("z", "MYT".getBytes());
        try {
            FastFileFormat.getSuffix(mine, 3);
            throw new AssertionError("unknown header accepted");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains(mine.getAbsolutePath()));
        }
        FastFileFormat.addProperties("my-headers.properties");
        assertEquals("myt", FastFileFormat.getSuffix(mine, 3));
    }

    @Test
    public void detectsCharset() throws IOException {
        // A sentence of some length gives the detector enough bytes to tell UTF-8 from GBK. For
        // GBK, any charset name starting with "GB" is accepted.
        String chinese = "中华人民共和国，这是一段用于检测文件编码的中文文本。";
        File utf8 = write("u.txt", chinese.getBytes("UTF-8"));
        File gbk = write("g.txt", chinese.getBytes("GBK"));
        // Ten repeats of a 17-character phrase give 170 ASCII bytes, which has to be reported as
        // US-ASCII.
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            plain.append("plain ascii text ");
        }
        File ascii = write("a.txt", plain.toString().getBytes("US-ASCII"));

        assertEquals(Charset.forName("UTF-8"), FastFileCharset.getCharset(utf8));
        assertEquals(Charset.forName("UTF-8"), FastFileCharset.getCharset(Files.newInputStream(utf8.toPath())));
        assertTrue(FastFileCharset.getCharset(gbk.getPath()).name().startsWith("GB"));
        assertTrue(FastFileCharset.getCharset(Files.readAllBytes(gbk.toPath())).name().startsWith("GB"));
        assertEquals(Charset.forName("US-ASCII"), FastFileCharset.getCharset(ascii));
    }
}
