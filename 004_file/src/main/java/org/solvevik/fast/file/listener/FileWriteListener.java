package org.solvevik.fast.file.listener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  流定时做某事的监听器
 *
 */
public interface FileWriteListener {

    /**
     *
     *  写开始前回调
     * @param length 待写内容长度
     * @param inputStream 读取流
     * @param outputStream 写流
     */
    boolean beforeExecute(Long length, InputStream inputStream, OutputStream outputStream);

    /**
     *  写时回调
     * @param length 待写内容长度
     * @param count 已写长度
     *
     */
    boolean executing(Long length, long count);

    /**
     *  写结束后回调
     *
     */
    void afterExecute();

    /**
     *  写失败时回调
     *
     */
    void fail(IOException e);

    /**
     *   写成功时回调
     *
     */
    void success();
}
