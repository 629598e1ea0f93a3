/*
 * Working replacement for androidx.sqlite's SupportSQLiteStatement: a compiled statement, run on
 * android.database.sqlite's SQLiteStatement.
 */
package androidx.sqlite.db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    /** Runs an UPDATE or DELETE and returns the number of rows it changed. */
    int executeUpdateDelete();

    /** Runs an INSERT and returns the new row id, or -1 when nothing was inserted. */
    long executeInsert();
}
