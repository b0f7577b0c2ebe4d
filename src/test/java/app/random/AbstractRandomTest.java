/*
 * Checks AbstractRandom.nextIntRange(from, until) through both getInstance() and DEFAULT. Every
 * draw must land in the half-open range [from, until), and small ranges must be hit about evenly.
 * Ranges wider than Integer.MAX_VALUE must still work, and an empty range must be refused.
 */
package app.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AbstractRandomTest {

    /**
     * Draws the given number of values and tallies each at index value - from, so the array has
     * one slot per possible value. A value outside the range fails the assertion before it can
     * index out of bounds.
     */
    private static int[] counts(AbstractRandom random, int from, int until, int draws) {
        int[] counts = new int[until - from];
        for (int i = 0; i < draws; i++) {
            int value = random.nextIntRange(from, until);
            assertTrue(value + " in range", value >= from && value < until);
            counts[value - from]++;
        }
        return counts;
    }

    /**
     * Passes when every tally lies within slack of the expected count, e.g. 32000 draws over 16
     * values expect 2000 apiece and accept 1700 to 2300.
     */
    private static void assertUniform(int[] counts, int each, int slack) {
        for (int count : counts) {
            assertTrue(count + " near " + each, Math.abs(count - each) <= slack);
        }
    }

    @Test
    public void intsOverRangeFromInstanceAndDefault() {
        counts(AbstractRandom.getInstance(), 10, 20, 1000);
        counts(AbstractRandom.DEFAULT, 10, 20, 1000);
    }

    @Test
    public void powerOfTwoRangeCoveredUniformly() {
        assertUniform(counts(AbstractRandom.getInstance(), -8, 8, 32000), 2000, 300);
        assertUniform(counts(AbstractRandom.DEFAULT, 100, 116, 32000), 2000, 300);
        // A one-value range leaves 7 as the only possible result.
        assertEquals(7, AbstractRandom.DEFAULT.nextIntRange(7, 8));
        // [MIN_VALUE, 0) is 2^31 wide: both halves must come up
        boolean low = false, high = false;
        for (int i = 0; i < 200; i++) {
            int value = AbstractRandom.DEFAULT.nextIntRange(Integer.MIN_VALUE, 0);
            assertTrue(value < 0);
            // Integer.MIN_VALUE / 2 is -1073741824, which splits [MIN_VALUE, 0) into two equal
            // halves.
            low |= value < Integer.MIN_VALUE / 2;
            high |= value >= Integer.MIN_VALUE / 2;
        }
        assertTrue(low && high);
    }

    @Test
    public void otherRangeUniform() {
        // Three is not a power of two: 30000 draws expect 10000 per value, within 600.
        assertUniform(counts(AbstractRandom.DEFAULT, 0, 3, 30000), 10000, 600);
    }

    @Test
    public void overflowingRange() {
        boolean negative = false, positive = false;
        for (int i = 0; i < 200; i++) {
            // until - from is 4000000000, beyond Integer.MAX_VALUE, so the width overflows int;
            // the test only asks for in-range values of both signs.
            int value = AbstractRandom.DEFAULT.nextIntRange(-2000000000, 2000000000);
            assertTrue(value >= -2000000000 && value < 2000000000);
            negative |= value < 0;
            positive |= value > 0;
        }
        assertTrue(negative && positive);
    }

    /**
     * Besides requiring IllegalArgumentException for from == until, the timeout fails the test if
     * the call has not returned within 2000 ms.
     */
    @Test(expected = IllegalArgumentException.class, timeout = 2000)
    public void emptyRangeRefused() {
        AbstractRandom.DEFAULT.nextIntRange(5, 5);
    }
}
