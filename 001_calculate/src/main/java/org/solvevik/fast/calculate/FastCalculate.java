/*
 * Arithmetic helpers that convert any Number to BigDecimal before adding, subtracting, multiplying
 * or dividing; the division methods log a warning and return an empty Optional rather than
 * throwing.
 */
package org.solvevik.fast.calculate;

import java.math.BigDecimal;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数字加减乘除计算
 */
public class FastCalculate {

    private static final Logger log = LoggerFactory.getLogger(FastCalculate.class);

    /**
     * Every operation converts through here, so a Number's kind decides the operand's scale:
     * Integer 3 becomes 3.0 via doubleValue, while Long 3 stays 3.
     */
    private static BigDecimal toBigDecimal(Number num) {
        if (num instanceof BigDecimal) {
            return (BigDecimal) num;
        } else if(num instanceof Long) {
            // longValue keeps every digit of a long, which doubleValue would round beyond 2^53.
            return BigDecimal.valueOf(num.longValue());
        } else {
            return BigDecimal.valueOf(num.doubleValue());
        }
    }

    public static BigDecimal sum(Number num1, Number num2) {
        BigDecimal a = toBigDecimal(num1);
        BigDecimal b = toBigDecimal(num2);
        return a.add(b);
    }

    public static BigDecimal sub(Number num1, Number num2) {
        BigDecimal a = toBigDecimal(num1);
        BigDecimal b = toBigDecimal(num2);
        return a.subtract(b);
    }

    public static BigDecimal mul(Number num1, Number num2) {
        BigDecimal a = toBigDecimal(num1);
        BigDecimal b = toBigDecimal(num2);
        return a.multiply(b);
    }

    public static Optional<BigDecimal> div(Number num1, Number num2) {
        BigDecimal a = toBigDecimal(num1);
        BigDecimal b = toBigDecimal(num2);
        try {
            // Unscaled divide throws ArithmeticException for a zero divisor or a non-terminating
            // quotient such as 1/3; both become empty.
            return Optional.of(a.divide(b));
        } catch (Exception e) {
            log.warn("计算：{}/{}发生异常，{}", num1, num2, e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * 除法，按四舍五入保留 scale 位小数，除数为0时返回空
     */
    public static Optional<BigDecimal> div(Number num1, Number num2, int scale) {
        // Checking signum first avoids divide's exception for zero, including 0.0.
        if (toBigDecimal(num2).signum() == 0) {
            log.warn("当前除数为0了。", num2);
            return Optional.empty();
        } else {
            BigDecimal a = toBigDecimal(num1);
            BigDecimal b = toBigDecimal(num2);
            // HALF_UP rounding at the given scale: 2/3 with scale 2 gives 0.67.
            return Optional.of(a.divide(b, scale, BigDecimal.ROUND_HALF_UP));
        }
    }

}
