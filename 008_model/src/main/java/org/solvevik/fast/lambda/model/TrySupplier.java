package org.solvevik.fast.lambda.model;

import java.util.function.Supplier;

@FunctionalInterface
public interface TrySupplier<T> extends Supplier<T> {

    T tryGet() throws Exception;

    @Override
    default T get() {
        try {
            return tryGet();
        } catch (Throwable ex) {
            // Throwing the result satisfies the compiler that get() never falls through without a
            // value.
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
