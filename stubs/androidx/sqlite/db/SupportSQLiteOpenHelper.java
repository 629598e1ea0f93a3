/*
 * Working replacement for androidx.sqlite's SupportSQLiteOpenHelper: opens (creating or
 * upgrading) a database file at the callback's version; with its Configuration, Callback and
 * Factory. The implementation on android.database.sqlite is framework.FrameworkSQLiteOpenHelperFactory.
 */
package androidx.sqlite.db;

import android.content.Context;

public interface SupportSQLiteOpenHelper {
    /** Opens the database on first use: onCreate, onUpgrade or onDowngrade as its version asks, then onOpen. */
    SupportSQLiteDatabase getWritableDatabase();

    final class Configuration {
        public final Context context;
        public final String name;
        public final Callback callback;

        private Configuration(Context context, String name, Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static final class Builder {
            private final Context context;
            private String name;
            private Callback callback;

            Builder(Context context) {
                this.context = context;
            }

            public Builder name(String name) {
                this.name = name;
                return this;
            }

            public Builder callback(Callback callback) {
                this.callback = callback;
                return this;
            }

            public Configuration build() {
                return new Configuration(context, name, callback);
            }
        }
    }

    abstract class Callback {
        /** The version the database file is brought to when it opens. */
        public final int version;

        public Callback(int version) {
            this.version = version;
        }

        public abstract void onCreate(SupportSQLiteDatabase db);

        public abstract void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion);

        public abstract void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion);

        public abstract void onOpen(SupportSQLiteDatabase db);
    }

    interface Factory {
        SupportSQLiteOpenHelper create(Configuration configuration);
    }
}
