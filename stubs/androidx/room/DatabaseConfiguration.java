/*
 * Working replacement for Room's DatabaseConfiguration: what the builder hands to the generated
 * database (its file, the open-helper factory and the migrations).
 */
package androidx.room;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;
    public final RoomDatabase.MigrationContainer migrationContainer;

    public DatabaseConfiguration(Context context, String name, SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory,
            RoomDatabase.MigrationContainer migrationContainer) {
        this.context = context;
        this.name = name;
        this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
        this.migrationContainer = migrationContainer;
    }
}
