/*
 * Working replacement for androidx.sqlite's framework helper: SupportSQLiteOpenHelper,
 * SupportSQLiteDatabase and SupportSQLiteStatement on android.database.sqlite (SQLiteOpenHelper
 * keeps the file's version and runs create / upgrade / downgrade in a transaction).
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.os.CancellationSignal;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FrameworkSQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new OpenHelper(configuration);
    }

    static final class OpenHelper implements SupportSQLiteOpenHelper {
        private final SQLiteOpenHelper helper;
        private Database database;

        OpenHelper(Configuration configuration) {
            final Callback callback = configuration.callback;
            // Room's framework helper also forwards onConfigure and corruption to the callback.
            // This stub overrides only create, upgrade, downgrade and open.
            helper = new SQLiteOpenHelper(configuration.context, configuration.name, null, callback.version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    callback.onCreate(wrap(db));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    callback.onUpgrade(wrap(db), oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    callback.onDowngrade(wrap(db), oldVersion, newVersion);
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    callback.onOpen(wrap(db));
                }
            };
        }

        @Override
        public synchronized SupportSQLiteDatabase getWritableDatabase() {
            return wrap(helper.getWritableDatabase());
        }

        // One wrapper per opened SQLiteDatabase, so that the callbacks and later calls see the same object.
        private synchronized Database wrap(SQLiteDatabase db) {
            if (database == null || database.db != db) {
                database = new Database(db);
            }
            return database;
        }
    }

    static final class Database implements SupportSQLiteDatabase {
        final SQLiteDatabase db;

        Database(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public void execSQL(String sql) {
            db.execSQL(sql);
        }

        @Override
        public Cursor query(String sql) {
            return db.rawQuery(sql, null);
        }

        @Override
        public Cursor query(String sql, final Object[] bindArgs) {
            return query(new SupportSQLiteQuery() {
                @Override
                public String getSql() {
                    return sql;
                }

                @Override
                public void bindTo(SupportSQLiteProgram program) {
                    for (int i = 0; i < bindArgs.length; i++) {
                        Object arg = bindArgs[i];
                        if (arg == null) {
                            program.bindNull(i + 1);
                        } else if (arg instanceof Long || arg instanceof Integer) {
                            program.bindLong(i + 1, ((Number) arg).longValue());
                        } else {
                            program.bindString(i + 1, arg.toString());
                        }
                    }
                }
            }, null);
        }

        @Override
        public Cursor query(final SupportSQLiteQuery query, CancellationSignal cancellationSignal) {
            // The cursor factory hands over the compiled SQLiteQuery, so the arguments keep their types.
            return db.rawQueryWithFactory((database, driver, editTable, sqliteQuery) -> {
                query.bindTo(new Statement(sqliteQuery));
                return new SQLiteCursor(driver, editTable, sqliteQuery);
            }, query.getSql(), new String[0], null, cancellationSignal);
        }

        @Override
        public SupportSQLiteStatement compileStatement(String sql) {
            return new Statement(db.compileStatement(sql));
        }

        @Override
        public void beginTransaction() {
            db.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            db.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            db.endTransaction();
        }

        @Override
        public boolean inTransaction() {
            return db.inTransaction();
        }

        @Override
        public int getVersion() {
            return db.getVersion();
        }
    }

    /** Bindings on a compiled program: a query's SQLiteQuery or a statement's SQLiteStatement. */
    static final class Statement implements SupportSQLiteStatement {
        private final SQLiteProgram program;

        Statement(SQLiteProgram program) {
            this.program = program;
        }

        @Override
        public void bindNull(int index) {
            program.bindNull(index);
        }

        @Override
        public void bindLong(int index, long value) {
            program.bindLong(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            program.bindString(index, value);
        }

        @Override
        public int executeUpdateDelete() {
            return ((SQLiteStatement) program).executeUpdateDelete();
        }

        @Override
        public long executeInsert() {
            return ((SQLiteStatement) program).executeInsert();
        }
    }
}
