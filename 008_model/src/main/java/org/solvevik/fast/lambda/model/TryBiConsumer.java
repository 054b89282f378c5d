package org.solvevik.fast.lambda.model;

import java.util.function.BiConsumer;

/**
 * Lets a BiConsumer body throw checked exceptions.
 */
@FunctionalInterface
public interface TryBiConsumer<T, U> extends BiConsumer<T, U> {
    void tryAccept(T t, U u) throws Exception;

    /*
     * (non-Javadoc)
     * @see
     * java.util.function.BiConsumer#accept(java.lang.Object,
     * java.lang.Object)
     */
    @Override
    default void accept(T t, U u) {
        try {
            tryAccept(t, u);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    /**
     * Throws the given throwable without declaring it; the return type only
     * lets callers write {@code throw rethrow$(ex)}.
     */
    static <T extends Throwable> RuntimeException rethrow$(Throwable ex) throws T {
        // T erases to Throwable, so no runtime cast happens and ex leaves unchanged.
        throw (T) ex;
    }
}
