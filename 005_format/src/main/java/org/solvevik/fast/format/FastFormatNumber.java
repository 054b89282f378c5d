package org.solvevik.fast.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> {@link java.text.DecimalFormat} 工具类 </p>
 * <ul>
 * <li>转百分比 {@link FastFormatNumber#percent(double)}</li>
 * <li>保留两位小数 {@link FastFormatNumber#keepDecimal(double)}</li>
 * </ul>
 *
 */
public final class FastFormatNumber {
    private static final Logger log = LoggerFactory.getLogger(FastFormatNumber.class);
    private static final DecimalFormat DEFAULT_PERCENT_FORMAT = new DecimalFormat();
    /**
     * <p>保留最多两位小数（按 DecimalFormat 默认的 HALF_EVEN 舍入）</p>
     */
    private static final DecimalFormat DEFAULT_KEEP_DECIMAL_FORMAT = new DecimalFormat();

    static {
        // The % suffix makes DecimalFormat multiply by 100: 0.2525 formats as 25.25%, and 0.25 as
        // 25%.
        DEFAULT_PERCENT_FORMAT.applyPattern("#.##%");
        DEFAULT_KEEP_DECIMAL_FORMAT.applyPattern("#.##");
        // keepDecimal parses its text back, so the decimal point is '.' whatever the default locale.
        DEFAULT_KEEP_DECIMAL_FORMAT.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
    }

    /**
     * <p>格式化为百分比格式</p>
     * <p>样例：25.25%、156.84%、25%</p>
     *
     * @param number 视作该百分比对应的浮点数
     * @return 由该数格式化的一个字符串
     * @see DecimalFormat#format(double)
     */
    public static synchronized String percent(final double number) {
        return DEFAULT_PERCENT_FORMAT.format(number);
    }

    /**
     * <p>保留最多两位小数（按 DecimalFormat 默认的 HALF_EVEN 舍入）</p>
     *
     * @param number 格式化为保留最多小数点后两位出口的浮点数
     * @return 由该数格式化的一个双精度浮点数
     * @see DecimalFormat#format(double)
     */
    public static synchronized double keepDecimal(final double number) {
        // Formats to at most two decimals, then parses back: 3.14159 gives 3.14, and 1.125 gives
        // 1.12 under HALF_EVEN.
        return Double.parseDouble(DEFAULT_KEEP_DECIMAL_FORMAT.format(number));
    }

    private FastFormatNumber() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
