package org.solvevik.fast.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FastFile.java
 * 
 * Java IO文件实体类操作工具
 *
 */
public class FastFile {
    private static final Logger log = LoggerFactory.getLogger(FastFile.class);
    public static final char separatorChar = File.separatorChar;
    // 另一种分隔符：'\\'(92) 与 '/'(47) 之和为 139
    public static final char unseparatorChar = (char) (139 - File.separatorChar);
    /**
     * On a '/' system unseparatorChar is '\\' (139 - 47 = 92), and on a '\\' system it is '/'.
     * These strings are their one-character forms.
     */
    public static final String separator = String.valueOf(separatorChar);
    public static final String unseparator = String.valueOf(unseparatorChar);

    /**
     * 判断文件是否存在
     * 
     * @param path
     *            路径
     * @param fileName
     *            文件名
     * @return 文件存在返回true，反之false
     */
    public static boolean exists(String path, String fileName) {
        log.debug("判断文件是否存在:{}{}", path, fileName);
        // The log prints path and fileName run together, but the path actually checked is the one
        // built by FastPath.joinPaths.
        File file = new File(FastPath.joinPaths(path, fileName));
        return file.exists();
    }

    /**
     * 删除文件夹，同时删除该文件夹内所有的子文件和子文件夹。
     * 
     * @param folderPath
     *            路径
     */
    public static void delFolder(String folderPath) {
        // The contents go first because File.delete removes a directory only when it is empty. The
        // result of delete is ignored, so a folder that cannot be removed stays without any error.
        delAllFile(folderPath);
        new File(folderPath).delete();
    }

    /**
     * 删除指定文件夹下所有文件。
     * 
     * @param path
     *            文件夹路径
     * @return 路径不存在返回true，不是目录返回false，否则在删除过子目录时返回true
     */
    public static boolean delAllFile(String path) {
        // The result is true only when the path is missing or at least one subdirectory was found.
        // A folder holding only plain files returns false even though those files were deleted.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            log.debug("path：" + path + ",找不到！");
            return true;
        }
        if (!file.isDirectory()) {
            log.error("path：" + path + ",不是一个有效的目录！");
            return false;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // This avoids a doubled separator when the caller's path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            // The two checks are separate ifs. A file deleted here no longer exists, so it does
            // not also enter the directory branch.
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // 先删除文件夹里面的文件
                delAllFile(path + separatorChar + tempList[i]);
                // 再删除空文件夹
                delFolder(path + separatorChar + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 拷贝文件
     * 
     * @param sourceFile
     *            源文件
     * @param destinationFile
     *            目的文件地址
     * @return 返回目的文件
     * @throws IOException
     *             抛出 I/O错误
     */
    public static File copyFile(File sourceFile, File destinationFile) throws IOException {
        // 拷贝文件
        try (InputStream inputStream = new FileInputStream(sourceFile); OutputStream outputStream = new FileOutputStream(destinationFile)) {
            // The streams are closed by try-with-resources even when transfer throws.
            FastFileReadWrite.transfer(sourceFile.length(), inputStream, outputStream, null);
            return destinationFile;
        } catch (IOException e) {
            log.error("拷贝文件失败！", e);
            throw e;
        }
    }

    /**
     * 拷贝文件
     * 
     * @param source
     *            源文件地址
     * @param destination
     *            目的文件地址
     * @param type
     *            处理方法
     * @return 返回目的文件
     * @throws IOException
     *             抛出 IO错误
     */
    public static File copyFile(String source, String destination, ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {
        return copyFile(new File(source), destination, type);
    }

    /**
     * 拷贝文件
     * 
     * @param sourceFile
     *            源文件
     * @param destination
     *            目的文件地址
     * @param type
     *            处理方法
     * @return 返回目的文件
     * @throws IOException
     *             抛出 IO错误
     */
    public static File copyFile(File sourceFile, String destination, ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {
        // writeFile keeps an existing file under SKIP and appends to it under APPEND.
        try (InputStream inputStream = new FileInputStream(sourceFile)) {
            return FastFileReadWrite.writeFile(new File(destination), sourceFile.length(), inputStream, null, type);
        }
    }

    /**
     * 是否是文件，如果该行字符串是文本类文件，则会判断其是否为文件还是目录 如果该行字符串不是有效文件类型，则根据该字符串内容判断
     * 
     * @param path
     *            路径
     * @return 如果是文件返回true，如果是目录，或是无效字符串则返回false
     */
    public static boolean isFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        } else {
            // For a path that does not exist, only the last character decides, and either
            // separator counts as a directory. An empty path reaches charAt(-1) and throws
            // StringIndexOutOfBoundsException.
            char end = path.charAt(path.length() - 1);
            return end != separatorChar && end != unseparatorChar;
        }
    }

    /**
     * 是否是目录，如果该行字符串是文本类文件，则会判断其是否为文件还是目录 如果该行字符串不是有效文件类型，则根据该字符串内容判断
     * 
     * @param path
     *            路径
     * @return 如果是目录返回true，如果是文件，或是无效字符串则返回false
     */
    public static boolean isDirectory(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isDirectory();
        } else {
            // This mirrors isFile: a trailing '/' or '\\' on a missing path means directory. An
            // empty string throws here too.
            char end = path.charAt(path.length() - 1);
            return end == separatorChar || end == unseparatorChar;
        }
    }

    /**
     * 创建父目录
     * 
     * @param file
     *            文件或目录
     */
    public static void createParentDirectory(File file) {
        // A bare name has the working directory as its parent.
        createDirectory(file.getAbsoluteFile().getParentFile());
    }

    /**
     * 创建目录
     * 
     * @param directory
     *            文件或目录
     */
    public static void createDirectory(File directory) {
        if (!directory.exists()) {
            log.debug("创建目录：{}", directory);
            // The result of mkdirs is not checked. If creation fails, it shows up later, when the
            // file itself is created.
            directory.mkdirs();
        }
    }

    /**
     * 创建目录
     * 
     * @param path
     *            文件或目录
     */
    public static void createDirectory(String path) {
        createDirectory(new File(path));
    }

    /**
     * 创建文件
     * 
     * @param file
     *            源文件
     * @param type
     *            处理方法
     * @return 返回创建处理后的文件
     * @throws IOException
     *             抛出 I/O错误
     */
    public static File createFile(File file, ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {
        log.debug("判断文件是否存在:{}", file.getPath());
        if (file.exists()) {
            // The type is only read when the file already exists, so a null type matters only
            // then. SKIP and APPEND hand back the existing file untouched.
            switch (type) {
                case SKIP:
                case APPEND:
                    return file;
                case RENAME_APPEND_INDEX:
                    String name = FastFileRename.getFileNameNoSuffix(file);
                    if (FastFileRename.checkRename(name)) {
                        name = FastFileRename.getNextRename(name);
                    } else {
                        name = FastFileRename.getNewRename(name);
                    }
                    // This recurses with the same type, so renaming repeats until a name is found
                    // that does not exist yet.
                    return createFile(FastFileRename.getRenameFile(file, name), type);
                case RENAME_APPEND_UNIQUE:
                    String name1 = FastFileRename.getFileNameNoSuffix(file);
                    name1 = FastFileRename.getUniqueName(name1);
                    return createFile(FastFileRename.getRenameFile(file, name1), type);
                // The old file is deleted and the switch falls through to create a fresh empty
                // file at the same path.
                case OVERWRITE:
                    if (!file.delete()) {
                        throw new RuntimeException("文件删除失败:" + file.getPath());
                    }
                    break;
                default:
                    throw new RuntimeException("暂未支持的处理方式：" + type.name());
            }
        }
        createParentDirectory(file);
        // The boolean from createNewFile is ignored. In every path that reaches this line, the
        // file did not exist a moment earlier.
        file.createNewFile();
        log.debug("创建了一个空白文件:{}", file.getPath());
        return file;
    }

    /**
     * 创建文件
     * 
     * @param path
     *            路径
     * @param name
     *            文件名
     * @param type
     *            处理方法
     * @return 返回创建处理后的文件
     * @throws IOException
     *             抛出 I/O错误
     */
    public static File createFile(String path, String name, ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {
        return createFile(FastPath.joinPaths(path, name), type);
    }

    /**
     * 创建文件
     * 
     * @param pathFileName
     *            路径+文件名
     * @param type
     *            处理方法
     * @return 返回创建处理后的文件
     * @throws IOException
     *             抛出 I/O错误
     */
    public static File createFile(String pathFileName, ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {
        log.debug("--->文件路径:{}", pathFileName);
        return createFile(new File(pathFileName), type);
    }
}
