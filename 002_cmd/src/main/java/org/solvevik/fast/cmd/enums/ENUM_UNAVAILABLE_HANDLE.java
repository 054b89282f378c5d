/*
 * Enumerates four copy destinations: the user home, temporary, application and custom directories.
 */
package org.solvevik.fast.cmd.enums;

public enum ENUM_UNAVAILABLE_HANDLE {

    /**
     * 复制到用户目录
     */
    COPY_USER_HOME_DIR,

    /**
     * 复制到临时目录
     */
    COPY_USER_TEMP_DIR,

    /**
     * 复制到应用程序目录
     */
    COPY_APP_CURRENT_DIR,

    /**
     * 复制到指定目录
     */
    COPY_CUSTOM_DIR,

    /**
     * The lone semicolon only closes the constant list.
     */
    ;
}
