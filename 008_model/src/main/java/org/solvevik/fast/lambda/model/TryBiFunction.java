package org.solvevik.fast.lambda.model;

import java.util.function.BiFunction;

@FunctionalInterface
public interface TryBiFunction<T, U, R> extends BiFunction<T, U, R> {
    R tryApply(T t, U u) throws Exception;

    @Override
    default R apply(T t, U u) {
        try {
            return tryApply(t, u);
        } catch (Throwable ex) {
            // Checked exceptions propagate as they are, not wrapped, so callers can still catch
            // the original type.
            throw rethrow$(ex);
        }
    }

    /**
     * Throws the given throwable without declaring it; the return type only
     * lets callers write {@code throw rethrow$(ex)}.
     */
    static <T extends Throwable> RuntimeException rethrow$(Throwable ex) throws T {
        throw (T) ex;
    }
}
