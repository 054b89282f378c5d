/*
 * Converts a yuan amount into Chinese uppercase money text, and separately turns loose input into
 * a double. The integer part is read from its lowest digit up, and each step inserts its text at
 * the front of one builder, with units taken by digit position. The cents, either truncated or
 * rounded half up, are then appended as 角 and 分, or as 整 when there are none. toNumber returns 0
 * for null or blank input.
 */
package org.solvevik.fast.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

/**
 * <p><strong>钱</strong></p>
 * <ul>
 * <li>数字转大写</li>
 * </ul>
 *
 */
public class FastFormatFund {
    private static final char[] CHAR_NUMBER = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
    /**
     * Indexed by digit position from 0, so the thirteen entries cover integers below 10^13, the
     * limit checked below.
     */
    private static final char[] INTEGER_UNITS = {'元', '拾', '佰', '仟', '万', '拾', '佰', '仟', '亿', '拾', '佰', '仟', '万'};
    private static final char[] DECIMAL_UNITS = {'角', '分'};

    /**
     * <p>数字转中文大写</p>
     *
     * @param money 货币金额（单位：元）
     * @param flag  是否四舍五入
     * @return 大写中文
     * @throws Exception 超出值范围
     */
    public static String toUpperMoney(final double money, final boolean flag) throws Exception {
        long _number = (long) money;

        // 整数部分超出最大计量单位（万亿）
        if (_number >= 10000000000000L) {
            throw new Exception("超过最大计量单位");
        }

        long number_ = 0;
        // Cents come from the fractional part only, as the decimal that the double prints, so 0.29
        // gives 29 cents. With rounding, 3.456 gives 45.6, rounded half up to 46.
        BigDecimal cents = BigDecimal.valueOf(money).subtract(BigDecimal.valueOf(_number)).movePointRight(2);
        if (flag) {
            number_ = cents.setScale(0, RoundingMode.HALF_UP).longValue();
        } else {
            number_ = cents.longValue();
        }
        // 四舍五入后满一元时进位到整数部分
        if (number_ >= 100) {
            _number++;
            number_ -= 100;
        }
        StringBuilder sb = new StringBuilder();
        int unit = 0;
        long pre_number = _number;
        // An integer part of 0 adds nothing here, so 0.5 gives just 伍角.
        while (_number != 0) {
            final int number = (int) (_number % 10);
            // A zero at 元, 万 or 亿 still prints its section unit, except 万 when its whole group is
            // zero: 100000000 gives 壹亿元.
            if (number == 0 && unit % 4 == 0) {
                if (unit != 4 || _number % 10000 != 0) {
                    sb.insert(0, INTEGER_UNITS[unit]);
                }
            } else if (number == 0 && unit % 4 == 1) {
                if (sb.charAt(0) == CHAR_NUMBER[0] && pre_number % 10 == 0) {
                    sb.deleteCharAt(0);
                } else if (pre_number % 10 != 0) {
                    // 拾位为零而其后一位不为零时补零：101 为壹佰零壹元
                    sb.insert(0, CHAR_NUMBER[0]);
                }
            } else if (number == 0) {
                final char cha = sb.charAt(0);
                if (cha != CHAR_NUMBER[0] && cha != INTEGER_UNITS[0] && cha != INTEGER_UNITS[4] && cha != INTEGER_UNITS[8]) {
                    sb.insert(0, CHAR_NUMBER[number]);
                }
            } else {
                sb.insert(0, INTEGER_UNITS[unit]).insert(0, CHAR_NUMBER[number]);
            }
            unit++;
            pre_number = _number;
            _number /= 10;
        }
        if (number_ == 0) {
            sb.append("整");
        } else {
            unit = 0;
            if (number_ >= 10) {
                sb.append(CHAR_NUMBER[(int) (number_ / 10)]).append(DECIMAL_UNITS[unit]);
                if (number_ % 10 != 0) {
                    sb.append(CHAR_NUMBER[(int) (number_ % 10)]).append(DECIMAL_UNITS[++unit]);
                }
            } else {
                // Cents below 10 get a leading 零, so 5 cents gives 零伍分.
                sb.append(CHAR_NUMBER[0]).append(CHAR_NUMBER[(int) number_]).append(DECIMAL_UNITS[++unit]);
            }
        }
        return sb.toString();
    }

    public static Double toNumber(final Object obj) {
        if (obj == null || StringUtils.isBlank(obj.toString())) {
            return 0D;
        } else {
            // Non-numeric text makes parseDouble throw NumberFormatException.
            return Double.parseDouble(obj.toString());
        }
    }
}
