package org.solvevik.fast.lambda.model;

import java.util.function.Function;

@FunctionalInterface
public interface TryFunction<T, R> extends Function<T, R> {

    R tryApply(T t) throws Exception;

    @Override
    default R apply(T t) {
        try {
            return tryApply(t);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    /**
     * Throws the given throwable without declaring it; the return type only
     * lets callers write {@code throw rethrow$(ex)}.
     */
    static <T extends Throwable> RuntimeException rethrow$(Throwable ex) throws T {
        // Never returns; the unchecked cast only satisfies the compiler, since erasure leaves no
        // check.
        throw (T) ex;
    }
}
