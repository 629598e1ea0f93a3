/*
 * Working replacement for Room's Migration: one step of the schema from startVersion to
 * endVersion, run by RoomOpenHelper when the database file is older (or newer) than the code.
 */
package androidx.room.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class Migration {
    public final int startVersion;
    public final int endVersion;

    public Migration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public abstract void migrate(SupportSQLiteDatabase database);
}
