/*
 * Exercises PooledStatement's static pool. obtain(sql, capacity) hands out a statement, its
 * bindings can be copied onto any SqlProgram, and release() returns it to POOL. POOL is keyed by
 * capacity and is cut back once it grows past fifteen entries.
 */
package app.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import app.db.SqlProgram;

public class PooledStatementTest {

    /** Records each binding it receives. */
    static class Recorder implements SqlProgram {
        /**
         * Each entry reads "index=value". Longs get an "L" suffix and strings get quotes, so the
         * value types stay distinguishable in the assertions.
         */
        final List<String> calls = new ArrayList<>();

        public void bindNull(int index) { calls.add(index + "=null"); }
        public void bindLong(int index, long value) { calls.add(index + "=" + value + "L"); }
        public void bindDouble(int index, double value) { calls.add(index + "=" + value); }
        public void bindString(int index, String value) { calls.add(index + "='" + value + "'"); }
        public void bindBlob(int index, byte[] value) { calls.add(index + "=" + Arrays.toString(value)); }
        public void close() {}
    }

    /**
     * POOL is static and outlives each test, so it is emptied first; otherwise a statement
     * released by an earlier test would be handed out again and change the outcome.
     */
    @Before
    public void emptyPool() {
        PooledStatement.POOL.clear();
    }

    @Test
    public void bindCopyReleaseReuse() {
        PooledStatement statement = PooledStatement.obtain("INSERT INTO t VALUES (?,?,?,?,?)", 5);
        statement.bindNull(1);
        statement.bindLong(2, 7);
        statement.bindDouble(3, 1.5);
        statement.bindString(4, "a");
        statement.bindBlob(5, new byte[] {1, 2});
        Recorder recorder = new Recorder();
        statement.copyBindingsTo(recorder);
        assertEquals(Arrays.asList("1=null", "2=7L", "3=1.5", "4='a'", "5=[1, 2]"), recorder.calls);
        statement.release();

        // With only the released statement in the pool, a request for one parameter gets that same
        // object back, carrying the new SQL and none of the five earlier bindings.
        PooledStatement reused = PooledStatement.obtain("SELECT * FROM t WHERE a = ?", 1);
        assertSame(statement, reused);
        assertEquals("SELECT * FROM t WHERE a = ?", reused.getSql());
        reused.bindString(1, "b");
        Recorder second = new Recorder();
        reused.copyBindingsTo(second);
        assertEquals(Arrays.asList("1='b'"), second.calls);
    }

    @Test
    public void poolTrimmedPastFifteen() {
        // Each release adds one entry, keyed by its capacity from 1 to 15.
        for (int capacity = 1; capacity <= 15; capacity++) {
            PooledStatement.obtain("", capacity).release();
        }
        assertEquals(15, PooledStatement.POOL.size());
        // The sixteenth release takes the pool past fifteen entries. Afterwards only capacities 1
        // to 10 remain, in ascending key order, so the six largest were dropped.
        PooledStatement.obtain("", 16).release();
        assertArrayEquals(new Integer[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
                PooledStatement.POOL.keySet().toArray(new Integer[0]));
    }
}
