/*
 * Working replacement for androidx.sqlite's SupportSQLiteProgram: the bindings (1-based) that
 * Room's queries and statements take, carried out on android.database.sqlite by the framework
 * helper.
 */
package androidx.sqlite.db;

public interface SupportSQLiteProgram {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindString(int index, String value);
}
