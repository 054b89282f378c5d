/*
 * Detects the character set of a file, path, stream or byte array from at most its first 128
 * bytes, using one cpdetector proxy held in a static field and set up once in the static block.
 * The path and File overloads open a FileInputStream and pass it to the stream overload. That
 * overload reads the sample, trims it to the bytes actually read, and closes the stream. The
 * trimmed sample then goes to the byte-array overload, which hands it to the detector.
 */
package org.solvevik.fast.file;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FastFileCharset.java
 * 
 * Java IO文件字符集工具
 * 
 */
public class FastFileCharset {
    private static final Logger log = LoggerFactory.getLogger(FastFileCharset.class);
    private static final int LENGTH_SAMPLE = 128;
    /**
     * Held for the whole class, so every call uses the same detector chain.
     */
    private static final CodepageDetectorProxy DEFAULT_DETECTOR = CodepageDetectorProxy.getInstance();

    static {
        // The proxy is given four detectors here, before any getCharset call can run.
        DEFAULT_DETECTOR.add(new ParsingDetector(false));
        DEFAULT_DETECTOR.add(JChardetFacade.getInstance());
        DEFAULT_DETECTOR.add(ASCIIDetector.getInstance());
        DEFAULT_DETECTOR.add(UnicodeDetector.getInstance());
    }

    /**
     * 获取字符集
     * 
     * @param filePathName
     *            路径＋文件名
     * @return 字符集
     * @throws IOException
     *             抛出 IO错误
     */
    public static Charset getCharset(String filePathName) throws IOException {
        return getCharset(new File(filePathName));
    }

    /**
     * 获取字符集
     * 
     * @param file
     *            文件
     * @return 字符集
     * @throws IOException
     *             抛出 IO错误
     */
    public static Charset getCharset(File file) throws IOException {
        FileInputStream f_ins = null;
        Charset charset = null;
        try {
            // The stream overload already closes this stream, so the close in the finally block
            // repeats it, which has no effect on a FileInputStream.
            f_ins = new FileInputStream(file);
            charset = getCharset(f_ins);
        } catch (IOException e) {
            log.error("获取文件" + file + "编码发生错误！", e);
            throw e;
        } finally {
            if (f_ins != null) {
                f_ins.close();
            }
        }
        return charset;
    }

    /**
     * 获取字符集
     * 
     * @param ins
     *            输入流
     * @return 字符集
     * @throws IOException
     *             抛出 IO错误
     */
    public static Charset getCharset(InputStream ins) throws IOException {
        Charset charset = null;
        try {
            byte[] sample = new byte[LENGTH_SAMPLE];
            // Reads until 128 bytes or the end of the stream; only the bytes read go to detection.
            int length = ins.readNBytes(sample, 0, LENGTH_SAMPLE);
            // Trimming keeps the unread zero tail of the buffer out of detection.
            charset = getCharset(Arrays.copyOf(sample, length));
        } catch (IOException e) {
            log.error("从输入流中获取字符编码，发生错误！", e);
            throw e;
        } finally {
            // The caller's stream is closed here whether detection succeeds or throws, so it
            // cannot be read again afterwards.
            ins.close();
        }
        return charset;
    }

    /**
     * 获取字节流的字符集
     * 
     * @param data
     *            字节流
     * @return 字符集
     * @throws IOException
     *             抛出 IO错误
     */
    public static Charset getCharset(byte[] data) throws IOException {
        ByteArrayInputStream ba_ins = null;
        Charset charset = null;
        // Caps the bytes shown to the detector: a 300-byte array gives 128, a 40-byte array gives
        // 40.
        int len = Math.min(LENGTH_SAMPLE, data.length);
        try {
            ba_ins = new ByteArrayInputStream(data, 0, len);
            charset = DEFAULT_DETECTOR.detectCodepage(ba_ins, len);
        } catch (IOException e) {
            log.error("根据字节流获取其编码，发生错误！", e);
            throw e;
        } finally {
            ba_ins.close();
        }
        return charset;
    }

}
