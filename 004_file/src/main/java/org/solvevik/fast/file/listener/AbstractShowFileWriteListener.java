/*
 * Turns write-progress callbacks into formatted strings for size, progress, speed, remaining time
 * and elapsed time, and passes them to a subclass's show method. beforeExecute records the start
 * time, resets the byte mark and formats the total size. executing then queues each update on the
 * common pool. There the synchronized asyncExecute drops any update that arrives within interval
 * milliseconds of the last shown one. The time and byte marks are state shared between these calls
 * and guarded by that lock, so beforeExecute must run first to set the start time and total size.
 */
package org.solvevik.fast.file.listener;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.concurrent.CompletableFuture;
import java.util.function.DoubleFunction;
import java.util.function.LongFunction;

import lombok.Getter;
import lombok.NonNull;

import org.solvevik.fast.format.FastFormatUnit;

/**
 * 文件写监听器
 *
 */
public abstract class AbstractShowFileWriteListener implements FileWriteListener {

    protected abstract void show(String fileTotalSize, String progress, String speed, String remaining,
            String consuming);

    /** 间隔时间 */
    @Getter
    private final int interval;
    /** 进度格式 */
    @Getter
    @NonNull
    private final String progressPattern;
    /** 默认剩余时间 */
    @Getter
    @NonNull
    private final String defaultRemainingTime;
    /**
     * Renders a byte count; it is used for the total size and for the per-second speed.
     */
    @Getter
    @NonNull
    private final LongFunction<String> formatFileSize;
    /**
     * Renders a millisecond count; it is used only for the remaining time.
     */
    @Getter
    @NonNull
    private final LongFunction<String> formatTimeSize;
    private final DecimalFormat df;
    @Getter
    @NonNull
    private final DoubleFunction<String> formatProgressVal;

    /**
     * Time of the last shown update. It starts at zero, so the first update with a known length
     * passes the interval check.
     */
    private long previousTimePoint;
    /**
     * Bytes written at the last shown update; the speed is measured from this mark.
     */
    private long previousLengthPoint;
    private long startTimePoint;
    private String fileTotalSize;

    public AbstractShowFileWriteListener() {
        // Defaults are one update per second, sizes and times auto-scaled by FastFormatUnit, and
        // progress shown as a percent with at most one decimal.
        this.interval = 1000;
        this.defaultRemainingTime = "??:??:??";
        this.formatFileSize = FastFormatUnit::toAutoFileSizeUnit;
        this.formatTimeSize = FastFormatUnit::toAutoDateUnit;
        this.progressPattern = "#.#%";
        df = (DecimalFormat) DecimalFormat.getInstance();
        // The method reference is bound to this df instance, so the pattern applied on the next
        // line still governs its output.
        this.formatProgressVal = df::format;
        df.applyPattern(progressPattern);
    }

    @Override
    public boolean beforeExecute(Long length, InputStream inputStream, OutputStream outputStream) {
        startTimePoint = System.currentTimeMillis();
        previousLengthPoint = 0;
        if (length != null) {
            // When length is null, the total size keeps its previous value; asyncExecute shows
            // nothing in that case.
            fileTotalSize = formatFileSize.apply(length);
        }
        return true;

    }

    @Override
    public boolean executing(Long length, long count) {
        // Each update is formatted and shown on the common pool; this returns true without waiting
        // for it. asyncExecute is synchronized, so updates never run at the same time.
        CompletableFuture.runAsync(() -> asyncExecute(length, count));
        return true;
    }

    protected synchronized void asyncExecute(Long length, long count) {
        // Skips updates with no known length, and any that arrive within interval milliseconds of
        // the last shown one. interval must be positive, since the byte delta below is divided by
        // it.
        if (length == null || System.currentTimeMillis() - interval <= previousTimePoint) {
            return;
        }
        previousTimePoint = System.currentTimeMillis();
        // 进度
        float progressVal = (float) count / length;
        // Example: count 2,560 of length 10,000 gives 0.256, which the default pattern shows as
        // 25.6%.
        String progress = formatProgressVal.apply(progressVal);
        // 速度（每毫秒）
        long speedVal = (count - previousLengthPoint) / interval;
        previousLengthPoint = count;
        // speedVal is bytes per millisecond, integer-divided by interval. For example, 5,000,000
        // new bytes with interval 1000 gives 5000, shown here as 5,000,000 per second.
        String speed = formatFileSize.apply(speedVal * 1000L);
        // 剩余，速度>0,则显示，否则，统一显示为默认值
        String remaining;
        // Fewer than interval new bytes make speedVal zero, and then the placeholder is shown
        // instead of dividing by it.
        if (speedVal > 0) {
            // Gives milliseconds left: for example, 10,000,000 bytes remaining at 5000 per
            // millisecond gives 2000.
            long remainingVal = (length - count) / speedVal;
            remaining = formatTimeSize.apply(remainingVal);
        } else {
            remaining = defaultRemainingTime;
        }
        // 共耗时
        long consumingVal = System.currentTimeMillis() - startTimePoint;
        // Elapsed time since beforeExecute is formatted with FastFormatUnit directly, not with
        // formatTimeSize.
        String consuming = FastFormatUnit.toAutoDateUnit(consumingVal);

        show(fileTotalSize, progress, speed, remaining, consuming);
    }

    /**
     * The completion and failure hooks do nothing here; subclasses may override them.
     */
    @Override
    public void afterExecute() {

    }

    @Override
    public void fail(IOException e) {

    }

    @Override
    public void success() {

    }

    /**
     * Lets callers supply every formatter. All arguments except interval and df are null-checked,
     * and asyncExecute formats progress with formatProgressVal, not df.
     */
    @ConstructorProperties({"interval", "progressPattern", "defaultRemainingTime", "formatFileSize", "formatTimeSize",
            "df", "formatProgressVal"})
    public AbstractShowFileWriteListener(final int interval, @NonNull final String progressPattern,
            @NonNull final String defaultRemainingTime, @NonNull final LongFunction<String> formatFileSize,
            @NonNull final LongFunction<String> formatTimeSize, final DecimalFormat df,
            @NonNull final DoubleFunction<String> formatProgressVal) {
        if (progressPattern == null) {
            throw new NullPointerException("progressPattern");
        }
        if (defaultRemainingTime == null) {
            throw new NullPointerException("defaultRemainingTime");
        }
        if (formatFileSize == null) {
            throw new NullPointerException("formatFileSize");
        }
        if (formatTimeSize == null) {
            throw new NullPointerException("formatTimeSize");
        }
        if (formatProgressVal == null) {
            throw new NullPointerException("formatProgressVal");
        }
        this.interval = interval;
        this.progressPattern = progressPattern;
        this.defaultRemainingTime = defaultRemainingTime;
        this.formatFileSize = formatFileSize;
        this.formatTimeSize = formatTimeSize;
        this.df = df;
        this.formatProgressVal = formatProgressVal;
    }
}
