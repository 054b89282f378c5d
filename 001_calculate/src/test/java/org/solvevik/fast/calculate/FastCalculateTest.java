/*
 * Checks the static arithmetic helpers on mixed int, long, double and BigDecimal operands. Results
 * are compared with compareTo, so a scale difference such as 7 against 7.0 does not fail a check.
 */
package org.solvevik.fast.calculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;

import org.junit.Test;

public class FastCalculateTest {

    @Test
    public void calculatesMixedNumbersAndDivides() {
        assertEquals(0, new BigDecimal("3.5").compareTo(FastCalculate.sum(1, 2.5D)));
        assertEquals(0, new BigDecimal("7").compareTo(FastCalculate.sub(10L, 3)));
        assertEquals(0, new BigDecimal("7.5").compareTo(FastCalculate.mul(3L, new BigDecimal("2.5"))));
        assertEquals(0, new BigDecimal("0.25").compareTo(FastCalculate.div(1, 4).get()));
        // 1/3 has no terminating decimal, so div without a scale gives an empty Optional. With
        // scale 2, 2/3 comes back as 0.67, and assertEquals also checks that scale. Division by
        // zero gives an empty Optional with or without a scale.
        assertFalse(FastCalculate.div(1, 3).isPresent());
        assertEquals(new BigDecimal("0.67"), FastCalculate.div(2, 3, 2).get());
        assertFalse(FastCalculate.div(1, 0).isPresent());
        assertFalse(FastCalculate.div(1, 0D, 2).isPresent());
    }
}
