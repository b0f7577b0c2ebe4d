/*
 * Gives one shared Platforms instance through current; defaultRandom builds a new
 * ThreadLocalRandomImpl on every call instead of caching one.
 */
package app.platform;

import app.random.AbstractRandom;
import app.random.ThreadLocalRandomImpl;

/**
 * The platform the program runs on and the implementations it supplies.
 */
public class Platforms {
    /** The platform in use. */
    public static final Platforms current = new Platforms();

    /**
     * Returns the random number source of this platform: one {@link java.util.Random} per thread.
     */
    public AbstractRandom defaultRandom() {
        return new ThreadLocalRandomImpl();
    }
}
