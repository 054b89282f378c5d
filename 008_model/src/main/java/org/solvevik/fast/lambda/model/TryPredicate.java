package org.solvevik.fast.lambda.model;

import java.util.function.Predicate;

/**
 * Usable wherever a Predicate is expected, such as Stream.filter.
 */
@FunctionalInterface
public interface TryPredicate<T> extends Predicate<T> {
    boolean tryTest(T elem) throws Exception;

    /*
     * (non-Javadoc)
     * @see java.util.function.Predicate#test(java.lang.Object)
     */
    @Override
    default boolean test(T elem) {
        try {
            return tryTest(elem);
        } catch (Throwable ex) {
            // A failing test propagates its original exception rather than evaluating to false.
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
