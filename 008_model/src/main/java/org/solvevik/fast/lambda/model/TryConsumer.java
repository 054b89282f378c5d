package org.solvevik.fast.lambda.model;

import java.util.function.Consumer;

@FunctionalInterface
public interface TryConsumer<T> extends Consumer<T> {
    /**
     * Implement this; accept() calls it.
     */
    void tryAccept(T elem) throws Exception;

    /** (non-Javadoc)
     * @see java.util.function.Consumer#accept(java.lang.Object)
     */
    @Override
    default void accept(T elem) {
        try {
            tryAccept(elem);
        } catch (Throwable ex) {
            // Errors and unchecked exceptions pass through too, keeping the stack trace of the
            // original throw.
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
