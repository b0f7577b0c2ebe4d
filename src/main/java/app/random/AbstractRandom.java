/*
 * Defines a random source whose shared instance comes from the current platform, and derives a
 * uniform int in [from, until) from three primitive methods. The nested Default singleton forwards
 * each call to that instance and serializes as a marker that resolves back to DEFAULT.
 */
package app.random;

import java.io.Serializable;

public abstract class AbstractRandom {
    public static final Default DEFAULT = new Default();
    private static final AbstractRandom instance = app.platform.Platforms.current.defaultRandom();

    public static final AbstractRandom getInstance() {
        return instance;
    }

    public abstract int nextBits(int bitCount);

    public abstract int nextRawInt();

    public abstract int nextIntUntil(int until);

    public int nextIntRange(int from, int until) {
        int nextInt;
        RandomUtils.checkRange(from, until);
        int range = until - from;
        // A non-positive difference, as when from = -2,000,000,000 and until = 2,000,000,000
        // overflow, is handled by drawing raw ints until one falls in [from, until).
        if (range <= 0 && range != Integer.MIN_VALUE) {
            while (true) {
                int nextRawInt = nextRawInt();
                if (from <= nextRawInt && until > nextRawInt) {
                    return nextRawInt;
                }
            }
        } else if (((-range) & range) == range) {
            nextInt = nextBits(RandomUtils.log2(range));
        } else {
            while (true) {
                int bits = nextRawInt() >>> 1;
                int remainder = bits % range;
                // reject values from the incomplete last block so the result stays uniform
                if ((bits - remainder) + (range - 1) >= 0) {
                    nextInt = remainder;
                    break;
                }
            }
        }
        return from + nextInt;
    }

    public static final class Default extends AbstractRandom implements Serializable {
        private Default() {}

        private static final class SerializedDefault implements Serializable {
            private static final long serialVersionUID = 0;
            public static final SerializedDefault INSTANCE = new SerializedDefault();

            private Object readResolve() {
                return DEFAULT;
            }
        }

        private Object writeReplace() {
            return SerializedDefault.INSTANCE;
        }

        @Override
        public int nextBits(final int bitCount) {
            return AbstractRandom.getInstance().nextBits(bitCount);
        }

        @Override
        public int nextRawInt() {
            return AbstractRandom.getInstance().nextRawInt();
        }

        @Override
        public int nextIntUntil(final int until) {
            return AbstractRandom.getInstance().nextIntUntil(until);
        }

        @Override
        public int nextIntRange(int from, int until) {
            return AbstractRandom.getInstance().nextIntRange(from, until);
        }
    }

}
