package app.db;

/**
 * A SQL statement together with the values bound to its placeholders.
 */
public interface SqlQuery {

    /** Returns the SQL text. */
    String getSql();

    /** Binds this query's values to the same placeholders of {@code program}. */
    void copyBindingsTo(SqlProgram program);
}
