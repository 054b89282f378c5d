/*
 * Prints each progress update to standard output through a printf template, then ends the line
 * once the write is done.
 */
package org.solvevik.fast.file.listener.impl;

import java.beans.ConstructorProperties;

import lombok.NonNull;

import org.solvevik.fast.file.listener.AbstractShowFileWriteListener;

/**
 * 控制台打印写进度的监听器
 *
 */
public class ConsolePrintFileWriteListener extends AbstractShowFileWriteListener {

    /** 模板 */
    @NonNull
    private final String template;

    public ConsolePrintFileWriteListener() {
        // The leading carriage return makes each update overwrite the same console line; the
        // newline in afterExecute moves past it.
        this.template = "\r大小：%s,\t进度：%s,\t速度：%s/s,\t剩余时间：%s,\t耗时：%s";
    }

    @Override
    protected void show(String fileTotalSize, String progress, String speed, String remaining, String consuming) {
        // A custom template must take five string arguments in this order: total size, progress,
        // speed, remaining time and elapsed time.
        System.out.printf(template, fileTotalSize, progress, speed, remaining, consuming);
    }

    @Override
    public void afterExecute() {
        System.out.println();
    }

    @ConstructorProperties("template")
    public ConsolePrintFileWriteListener(@NonNull final String template) {
        if (template == null) {
            throw new NullPointerException("template");
        }
        this.template = template;
    }

}
