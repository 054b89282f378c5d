/*
 * Identifies file types by their leading bytes and also reads and replaces file-name suffixes. At
 * class load a map from type name to hex signature is filled from a class-path properties file,
 * and addProperties can merge in more. getHeader turns a file's first bytes into an uppercase hex
 * string, and getSuffix(File, int) returns the key of the first map entry whose value that string
 * starts with. The remaining methods work only on name strings, except setSuffix(File, String),
 * which renames the file on disk.
 */
package org.solvevik.fast.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FastFileFormat.java
 * 
 * Java IO文件格式类型工具
 *
 */
public class FastFileFormat {
    private static final Logger log = LoggerFactory.getLogger(FastFileFormat.class);
    /**
     * Values are compared with startsWith against an uppercase header, so they must be written as
     * uppercase hex to match.
     */
    private static Map<String, String> FILE_HEADERS = null;
    static {
        FILE_HEADERS = new ConcurrentHashMap<>();
        addProperties("file-format.properties");
    }

    // 读取类路径根下名为 name 的 properties 文件，合并到文件头映射中
    public static void addProperties(String name) {
        Properties properties = new Properties();
        try {
            // The leading slash resolves the name from the class-path root; a key that is already
            // present is overwritten by the new value.
            properties.load(FastFileFormat.class.getResourceAsStream("/" + name));
            for (Entry<Object, Object> entry : properties.entrySet()) {
                FILE_HEADERS.put(entry.getKey().toString(), entry.getValue().toString());
            }
        } catch (IOException e) {
            // load reads the whole file before any entry is copied, so a failure is logged and
            // leaves the map unchanged.
            log.error("文件无法找到", e);
        }
    }

    /**
     * 获取文件的文件后缀类型
     * 
     * @param path
     *            包含路径+文件名
     * @return 返回文件后缀类型，如果无法找到，返回空
     */
    public static String getSuffix(String path) {
        int startPoint = path.lastIndexOf(".");
        int startSeparator = path.lastIndexOf(File.separator);
        String name = "";
        // The dot must come after the last File.separator, so "a.b/c" gives "" while
        // "dir/x.tar.gz" gives "gz", without the dot.
        if (startPoint != -1 && startPoint > startSeparator) {
            name = path.substring(startPoint + 1);
        }
        return name;
    }

    /**
     * 获取文件后缀
     * 
     * @param file
     *            文件
     * @return 文件后缀，如果没有后缀，则返回""空
     */
    public static String getSuffix(File file) {
        String name = file.getName();
        int start = name.lastIndexOf('.');
        // Unlike the String overload, the dot is kept: "x.tar.gz" gives ".gz".
        if (start != -1) {
            name = name.substring(start);
        } else {
            name = "";
        }
        return name;
    }

    /**
     * 设置文件后缀
     * 
     * @param file
     *            文件
     * @param suffix
     *            文件后缀
     * @return 处理结果
     */
    public static boolean setSuffix(File file, String suffix) {
        // The suffix must be non-empty; "txt" and ".txt" both become ".txt".
        if (suffix.charAt(0) != '.') {
            suffix = '.' + suffix;
        }
        // Renames within the same parent directory and returns false if the rename fails.
        return file.renameTo(new File(file.getParentFile(), FastFileRename.getFileNameNoSuffix(file) + suffix));
    }

    /**
     * 设置文件后缀
     * 
     * @param pathFileName
     *            路径＋文件名
     * @param suffix
     *            文件后缀
     * @return 更换后缀后的路径＋文件名
     */
    public static String setSuffix(String pathFileName, String suffix) {
        if (suffix.charAt(0) != '.') {
            suffix = '.' + suffix;
        }
        File file = new File(pathFileName);
        // Only builds the new path string; nothing on disk is touched.
        return new File(file.getParentFile(), FastFileRename.getFileNameNoSuffix(file) + suffix).getPath();
    }

    /**
     * 读取文件前len字节的Header信息，以大写十六进制字符串返回
     * 
     * @param file
     *            - 将要获取文件头信息的文件
     * @param len
     *            - 取字节的位数char=2,int=4:头为"FFD8FF"的字符(3字节)，所以len=3;
     * @return 该文件的Header信息
     * @throws IOException
     *             抛出 I/O错误
     */
    public static String getHeader(File file, int len) throws IOException {
        FileInputStream in = new FileInputStream(file); // 读取文件中的内容到byte[]
        byte[] src = new byte[len];
        in.read(src, 0, src.length);
        in.close();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Masking makes the byte unsigned: -1 gives "ff", and 0x0A gives "a", which is padded
            // to "0a", so FF D8 FF with len 3 yields "FFD8FF".
            String hv = Integer.toHexString(src[i] & 0x000000FF);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString().toUpperCase();

    }

    /**
     * 根据文件前len字节的信息，判断文件类型
     * 
     * @param file
     *            文件信息
     * @param len
     *            - 取字节的位数char=2,int=4:头为"FFD8FF"的字符(3字节)，所以len=3;
     * @return 匹配到的文件类型
     * @throws IOException
     *             抛出IO错误
     */
    public static String getSuffix(File file, int len) throws IOException {
        String header = getHeader(file, len);
        // ConcurrentHashMap has no fixed iteration order, so if several signatures prefix the
        // header, which key wins is not fixed; no match throws a RuntimeException.
        for (Entry<String, String> entry : FILE_HEADERS.entrySet()) {
            if (header.startsWith(entry.getValue())) {
                return entry.getKey();
            }
        }
        throw new RuntimeException("未知的头文件信息，Path：" + file.getAbsolutePath());
    }
}
