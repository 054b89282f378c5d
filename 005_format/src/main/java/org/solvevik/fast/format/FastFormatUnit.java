package org.solvevik.fast.format;

import java.time.LocalTime;

/**
 * <p><strong>单位</strong></p>
 * <ul>
 * <li>文件大小 {@link FastFormatUnit#toAutoFileSizeUnit(long)}</li>
 * <li>时间 {@link FastFormatUnit#toAutoDateUnit(long)}</li>
 * <li>24 小时制时间 {@link FastFormatUnit#toAutoDateUnit24H(int)}</li>
 * </ul>
 *
 */
public class FastFormatUnit {
    private static final String[] UNITS_FILESIZE = {"B", "KB", "MB", "GB", "TB", "PB"};
    private static final String[] UNITS_DATE_CHS = {"年", "个月", "天", "小时", "分钟", "秒"};
    private static final String[] UNITS_DATE_24H = {"-", "-", "-", ":", ":", ""};
    /**
     * A month is 30 days and a year is 12 such months (360 days), so the larger units are
     * approximate.
     */
    private static final long[] SCALE_DATE = {12 * 30 * 24 * 60 * 60 * 1000L, 30 * 24 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L, 1000L};

    /**
     * <p>自动文件大小单位转换</p>
     * <p>大小单位例如：B、KB、MB、GB、TB、PB</p>
     *
     * @param size 文件字节大小
     * @return 自动单位转换后的内容，示例：2.58MB
     */
    public static String toAutoFileSizeUnit(final long size) {
        int index = 0;
        float value = size;
        // Divides by 1024 per step and stops at PB: 2705326 bytes gives 2.58MB, and 500 gives
        // 500.00B.
        while (value >= 1024F && index < UNITS_FILESIZE.length - 1) {
            value /= 1024F;
            index++;
        }
        return String.format("%1$-1.2f", value) + UNITS_FILESIZE[index];
    }

    /**
     * <p>自动时间单位转换</p>
     * <p>时间单位依次为：年、月、天、小时、分钟、秒</p>
     *
     * @param ms         毫秒
     * @param units_date 时间单位字符串组
     * @return 自动单位转换后的内容，示例：2天4小时
     */
    public static String toAutoDateUnit(final long ms, final String[] units_date) {
        long[] vals = new long[SCALE_DATE.length];
        long val = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < SCALE_DATE.length; i++) {
            // Splits greedily on what remains: 187200000 ms gives 2 days and 4 hours. Any
            // remainder under a second is dropped.
            vals[i] = (ms - val) / SCALE_DATE[i];
            val += vals[i] * SCALE_DATE[i];
            // 过滤0值
            builder = vals[i] > 0 ? builder.append(vals[i]).append(units_date[i]) : builder;
        }
        // 不足一秒时输出 0 加最小单位，示例：0秒
        if (builder.length() == 0) {
            // Also reached for negative ms, since no part is then positive.
            builder.append(0).append(units_date[5]);
        }
        return builder.toString();
    }

    /**
     * <p>自动时间单位转换（中文）</p>
     * <p>时间单位依次为：年、个月、天、小时、分钟、秒</p>
     *
     * @param ms 毫秒
     * @return 自动单位转换后的内容，示例：2天4小时
     * @see FastFormatUnit#toAutoDateUnit(long, String[])
     */
    public static String toAutoDateUnit(final long ms) {
        return toAutoDateUnit(ms, UNITS_DATE_CHS);
    }

    /**
     * <p>秒数转 24 小时制时间</p>
     *
     * @param second 一天内的秒数
     * @return 格式为 HH:mm:ss 的内容，示例：00:01:10
     */
    public static String toAutoDateUnit24H(final int second) {
        // second must be 0 to 86399, or ofSecondOfDay throws DateTimeException. toString drops
        // zero seconds, so 60 gives 00:01, padded below to 00:01:00.
        String str = LocalTime.ofSecondOfDay(second).toString();
        // 匹配 xx:xx:xx
        if (str.matches("\\d+:\\d+:\\d+")) {
            return str;
        }
        // LocalTime#toString 格式化分钟格式特殊性，需要补充格式为 xx:xx:xx
        return str + ":00";
    }
}
