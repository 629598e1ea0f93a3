/*
 * Working replacement for androidx.sqlite's SupportSQLiteQuery: SQL text and the arguments that
 * it binds into the program the database compiles from it.
 */
package androidx.sqlite.db;

public interface SupportSQLiteQuery {
    String getSql();

    void bindTo(SupportSQLiteProgram program);
}
