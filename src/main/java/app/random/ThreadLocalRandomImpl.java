/*
 * Gives each thread its own java.util.Random, created on that thread's first current() call and
 * reused after.
 */
package app.random;

import java.util.Random;

public final class ThreadLocalRandomImpl extends RandomBase {
    private final ImplStorage implStorage = new ImplStorage();

    @Override
    public Random current() {
        return implStorage.get();
    }

    // Holds a separate Random for each thread.
    private static final class ImplStorage extends ThreadLocal<Random> {
        @Override
        protected Random initialValue() {
            return new Random();
        }
    }
}
