package org.solvevik.fast.file.enums;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件 存在处理类型
 *
 */
public enum ENUM_FILE_EXIST_SOLVE_TYPE {

    /** 跳过 */
    SKIP,
    /** 覆盖 */
    OVERWRITE,
    /** 追加 */
    APPEND,
    /** 重命名 , 序号后缀 */
    RENAME_APPEND_INDEX,
    /** 重命名 , 唯一后缀 */
    RENAME_APPEND_UNIQUE;

    private static final Logger log = LoggerFactory.getLogger(ENUM_FILE_EXIST_SOLVE_TYPE.class);

    /**
     *  类型为跳过，并且文件存在并且 文件大小 &gt;0
     *
     * @param destFile 待判断文件
     * @return 类型为跳过，并且文件是否存在并且 文件大小 &gt;0
     */
    public boolean isSkip(File destFile) {
        // Only SKIP ever skips, and only when the target already exists and is non-empty; an
        // existing empty file is not skipped.
        boolean flag = this == SKIP && destFile.exists() && destFile.length() > 0L;
        if (flag) {
            log.debug("文件[{}]已存在，操作将被跳过！", destFile.getAbsolutePath());
        }
        return flag;
    }
}
