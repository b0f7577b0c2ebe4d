/*
 * Adapts java.util.Random to AbstractRandom: subclasses supply the Random through current, and
 * each method draws from it anew on every call.
 */
package app.random;

import java.util.Random;

/**
 * An {@link AbstractRandom} that draws its numbers from a {@link Random}.
 */
public abstract class RandomBase extends AbstractRandom {

    /** Returns the {@link Random} to draw from. */
    public abstract Random current();

    /**
     * Returns an int made of {@code bitCount} random bits (0 to 32), in [0, 2^bitCount).
     */
    @Override
    public int nextBits(int bitCount) {
        // the shift count is taken mod 32, so zero bits must be masked out
        return (current().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }

    @Override
    public int nextRawInt() {
        return current().nextInt();
    }

    /**
     * Returns an int in [0, until).
     */
    @Override
    public int nextIntUntil(int until) {
        // Random.nextInt(bound) throws IllegalArgumentException when until is 0 or negative, e.g.
        // nextIntUntil(0).
        return current().nextInt(until);
    }
}
