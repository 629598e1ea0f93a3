/*
 * Working replacement for Room's RoomDatabase: the base of the generated <Database>_Impl
 * classes, with its builder, callbacks, migration container and the transaction, query and
 * statement calls that the DAOs make, on androidx.sqlite (android.database.sqlite underneath).
 */
package androidx.room;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.Looper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class RoomDatabase {
    /** The opened database, set by the generated delegate's onOpen. */
    protected volatile SupportSQLiteDatabase mDatabase;
    /** Callbacks added to the builder; null, as no caller adds one. */
    protected List<Callback> mCallbacks;
    private SupportSQLiteOpenHelper openHelper;

    void init(DatabaseConfiguration configuration) {
        configuration.migrationContainer.addMigrations(getAutoMigrations(new HashMap<>()).toArray(new Migration[0]));
        openHelper = createOpenHelper(configuration);
    }

    public SupportSQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    protected abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration);

    protected abstract InvalidationTracker createInvalidationTracker();

    public abstract void clearAllTables();

    /** Type converters that the builder must provide, by DAO; the generated classes need none. */
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        return Collections.emptyMap();
    }

    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return Collections.emptySet();
    }

    /** Migrations generated from @AutoMigration; added to the builder's migrations. */
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Collections.emptyList();
    }

    /** Called by the generated delegate's onOpen; no observer tracks the tables (see InvalidationTracker). */
    protected void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
    }

    /** Database work blocks, so it is refused on the main thread (no caller allows main-thread queries). */
    public void assertNotMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    public void beginTransaction() {
        assertNotMainThread();
        openHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        openHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        openHelper.getWritableDatabase().endTransaction();
    }

    public Cursor query(SupportSQLiteQuery query, CancellationSignal signal) {
        assertNotMainThread();
        return openHelper.getWritableDatabase().query(query, signal);
    }

    public SupportSQLiteStatement compileStatement(String sql) {
        assertNotMainThread();
        return openHelper.getWritableDatabase().compileStatement(sql);
    }

    public abstract static class Callback {
        public void onCreate(SupportSQLiteDatabase db) {
        }

        public void onOpen(SupportSQLiteDatabase db) {
        }

        public void onDestructiveMigration(SupportSQLiteDatabase db) {
        }
    }

    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;
        private final MigrationContainer migrationContainer = new MigrationContainer();

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        public Builder<T> addMigrations(Migration... migrations) {
            migrationContainer.addMigrations(migrations);
            return this;
        }

        /** Creates klass's generated implementation, <package>.<Name>_Impl; the file opens on first use. */
        public T build() {
            String packageName = klass.getPackage().getName();
            String implName = packageName + "." + klass.getCanonicalName().substring(packageName.length() + 1).replace('.', '_') + "_Impl";
            T database;
            try {
                database = klass.cast(Class.forName(implName, true, klass.getClassLoader()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create the implementation " + implName + " of " + klass.getCanonicalName(), e);
            }
            database.init(new DatabaseConfiguration(context, name, new FrameworkSQLiteOpenHelperFactory(), migrationContainer));
            return database;
        }
    }

    /** The migrations by start and end version. */
    public static class MigrationContainer {
        private final Map<Integer, TreeMap<Integer, Migration>> migrations = new HashMap<>();

        public void addMigrations(Migration... added) {
            for (Migration migration : added) {
                migrations.computeIfAbsent(migration.startVersion, k -> new TreeMap<>()).put(migration.endVersion, migration);
            }
        }

        /**
         * The migrations that lead from start to end, each step going as far towards end as one
         * migration goes; null when there is no such path.
         */
        public List<Migration> findMigrationPath(int start, int end) {
            List<Migration> path = new ArrayList<>();
            boolean up = end > start;
            for (int at = start; at != end; ) {
                TreeMap<Integer, Migration> steps = migrations.get(at);
                Map.Entry<Integer, Migration> step = steps == null ? null : up ? steps.floorEntry(end) : steps.ceilingEntry(end);
                if (step == null || (up ? step.getKey() <= at : step.getKey() >= at)) {
                    return null;
                }
                path.add(step.getValue());
                at = step.getKey();
            }
            return path;
        }
    }
}
