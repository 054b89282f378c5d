package org.solvevik.fast.lambda.model;

@FunctionalInterface
public interface TryRunnable extends Runnable {
    void tryRun() throws Exception;

    @Override
    default void run() {
        try {
            tryRun();
        } catch (Throwable ex) {
            // Checked exceptions escape undeclared, so callers must catch Exception, not the
            // specific checked type.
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
