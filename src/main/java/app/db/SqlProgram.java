/*
 * The binding side of a compiled statement: SqlQuery.copyBindingsTo writes into it, and Closeable
 * lets callers release it with try-with-resources.
 */
package app.db;

import java.io.Closeable;

/**
 * A compiled SQL statement whose placeholders take values. Placeholder indexes start at 1.
 */
public interface SqlProgram extends Closeable {

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
