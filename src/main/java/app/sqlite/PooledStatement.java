/*
 * Records parameter bindings for a SQL string in parallel arrays by type, so they can be replayed
 * onto another SqlProgram, and recycles instances through a static pool keyed by capacity. A
 * caller obtains a statement, binds values at 1-based indexes, copies them with copyBindingsTo,
 * then calls release; close does nothing, so release is the only way back into the pool.
 */
package app.sqlite;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.db.SqlProgram;
import app.db.SqlQuery;

/**
 * statement池，减少对象的创建销毁开销
 */
public class PooledStatement implements SqlQuery, SqlProgram {

    /**
     * Keyed by capacity, so one statement per capacity is held; releasing another with the same
     * capacity replaces it. Every use shown locks this map.
     */
    static final TreeMap<Integer, PooledStatement> POOL = new TreeMap<Integer, PooledStatement>();

    final int[] types;

    final long[] longs;

    final double[] doubles;

    final String[] strings;

    final byte[][] blobs;

    final int capacity;

    int paramCount;

    private volatile String sql;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // Slot 0 stays unused so a 1-based SQL parameter index is the array index; capacity 3
        // gives arrays of length 4.
        int size = capacity + 1;
        types = new int[size];
        longs = new long[size];
        doubles = new double[size];
        strings = new String[size];
        blobs = new byte[size][];
    }

    /**
     * 获取一个Statement对象，如果pool中没有则创建一个，否则执行reuse。
     *
     * @param capacity 该capacity是指占位符的数量
     */
    public static PooledStatement obtain(String sql, int capacity) {
        synchronized (POOL) {
            // 从pool中找一个，找合适的；同时防止在sql中插入超过占位数量的参数导致对象溢出
            Map.Entry<Integer, PooledStatement> ceiling = POOL.ceilingEntry(capacity);
            if (ceiling != null) {
                // 有合适的，则直接返回，但是要重新init
                POOL.remove(ceiling.getKey());
                PooledStatement statement = ceiling.getValue();
                statement.init(sql, capacity);
                return statement;
            }
        }
        // 否则创建一个
        PooledStatement statement = new PooledStatement(capacity);
        statement.init(sql, capacity);
        return statement;
    }

    private static void trimPool() {
        if (POOL.size() > 15) {
            // Runs only above 15 entries, then cuts down to MAX_POOL_SIZE, dropping the largest
            // capacities first; with 16 pooled, 6 are removed.
            int removeCount = POOL.size() - MAX_POOL_SIZE;
            Iterator<Integer> iterator = POOL.descendingKeySet().iterator();
            while (removeCount-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = TYPE_STRING;
        strings[index] = value;
    }

    @Override
    public void bindNull(int index) {
        types[index] = TYPE_NULL;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = TYPE_DOUBLE;
        doubles[index] = value;
    }

    static final int TYPE_NULL = 1;

    static final int TYPE_LONG = 2;

    static final int TYPE_DOUBLE = 3;

    static final int TYPE_STRING = 4;

    static final int TYPE_BLOB = 5;

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = TYPE_LONG;
        longs[index] = value;
    }

    @Override
    public void copyBindingsTo(SqlProgram target) {
        // Only indexes 1 to paramCount are replayed, each by the type last bound there; an index
        // never bound on this object has type 0 and is skipped.
        for (int index = 1; index <= paramCount; index++) {
            switch (types[index]) {
                case TYPE_NULL:
                    target.bindNull(index);
                    break;
                case TYPE_DOUBLE:
                    target.bindDouble(index, doubles[index]);
                    break;
                case TYPE_LONG:
                    target.bindLong(index, longs[index]);
                    break;
                case TYPE_STRING:
                    target.bindString(index, strings[index]);
                    break;
                case TYPE_BLOB:
                    target.bindBlob(index, blobs[index]);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = TYPE_BLOB;
        blobs[index] = value;
    }

    @Override
    public void close() {
        // 什么也不做，不让外面close
    }

    private static final int MAX_POOL_SIZE = 10;

    public void release() {
        // 放进pool里面以待复用
        synchronized (POOL) {
            POOL.put(capacity, this);
            trimPool();
        }
    }

    void init(String sql, int paramCount) {
        this.sql = sql;
        this.paramCount = paramCount;
    }
}
