/*
 * Working replacement for androidx.sqlite's SupportSQLiteDatabase: the database calls that Room
 * and the project's migrations make, on android.database.sqlite (see
 * framework.FrameworkSQLiteOpenHelperFactory).
 */
package androidx.sqlite.db;

import android.database.Cursor;
import android.os.CancellationSignal;

public interface SupportSQLiteDatabase {
    void execSQL(String sql);

    Cursor query(String sql);

    /** Runs sql with its ? placeholders bound to bindArgs (null, Long or Integer, else text). */
    Cursor query(String sql, Object[] bindArgs);

    /** Runs the query; a cancelled signal aborts it. The signal may be null. */
    Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

    SupportSQLiteStatement compileStatement(String sql);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    boolean inTransaction();

    int getVersion();
}
