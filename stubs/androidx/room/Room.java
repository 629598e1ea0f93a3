/*
 * Working replacement for Room's entry point: a builder for the generated <Database>_Impl class.
 */
package androidx.room;

import android.content.Context;

public final class Room {
    private Room() {
    }

    /** A builder for the database file `name` of the app, implemented by klass's generated _Impl class. */
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        return new RoomDatabase.Builder<>(context, klass, name);
    }
}
