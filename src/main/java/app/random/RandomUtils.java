/*
 * Static range checks and bit helpers with no state; the private constructor keeps the class from
 * being instantiated.
 */
package app.random;

/**
 * Helpers for the random number classes.
 */
public final class RandomUtils {
    private RandomUtils() {}

    /**
     * Refuses an empty range [from, until).
     */
    public static void checkRange(int from, int until) {
        if (until <= from) {
            throw new IllegalArgumentException("Random range is empty: [" + from + ", " + until + ").");
        }
    }

    /**
     * Returns the base 2 logarithm of a power of two ({@link Integer#MIN_VALUE} counts as 2^31).
     */
    public static int log2(int value) {
        // For a power of two this is the index of its one set bit, e.g. 8 gives 31 - 28 = 3, while
        // 0 gives -1.
        return 31 - Integer.numberOfLeadingZeros(value);
    }
}
