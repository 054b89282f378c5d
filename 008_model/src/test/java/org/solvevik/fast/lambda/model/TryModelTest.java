/*
 * Casts lambdas that throw a checked exception to each Try* interface, then passes them where the
 * standard JDK functional types are expected. Every case must let the exception out unchanged. A
 * single shared IOException instance lets assertSame prove it was not wrapped or replaced.
 */
package org.solvevik.fast.lambda.model;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.Test;

public class TryModelTest {

    private static final IOException CHECKED = new IOException("checked");

    /**
     * The generic return type lets the same call serve as the body of any lambda, whatever result
     * type the lambda needs.
     */
    private static <T> T boom() throws IOException {
        throw CHECKED;
    }

    private static void expectChecked(Runnable use) {
        try {
            use.run();
            // fail() throws an AssertionError, which the Exception catch does not catch, so a
            // lambda that completes normally fails the test.
            fail();
        } catch (Exception e) {
            assertSame(CHECKED, e);
        }
    }

    @Test
    public void letsCheckedExceptionsOutUnchanged() {
        List<Integer> one = Collections.singletonList(1);
        expectChecked(() -> one.forEach((TryConsumer<Integer>) it -> boom()));
        expectChecked(() -> one.stream().map((TryFunction<Integer, Integer>) it -> boom()).collect(Collectors.toList()));
        expectChecked(() -> one.stream().filter((TryPredicate<Integer>) it -> boom()).count());
        expectChecked(() -> Collections.singletonMap(1, 2).forEach((TryBiConsumer<Integer, Integer>) (k, v) -> boom()));
        // The three-argument reduce is needed so a BiFunction accumulator can be passed;
        // Integer::sum is only the combiner.
        expectChecked(() -> Arrays.asList(1, 2).stream().reduce(0, (TryBiFunction<Integer, Integer, Integer>) (a, b) -> boom(), Integer::sum));
        expectChecked(((TryRunnable) () -> boom()));
        expectChecked(() -> Optional.<Integer>empty().orElseGet((TrySupplier<Integer>) () -> boom()));
    }
}
