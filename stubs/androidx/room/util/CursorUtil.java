/*
 * Working replacement for Room's CursorUtil: the column lookup of the generated DAOs.
 */
package androidx.room.util;

import android.database.Cursor;

public final class CursorUtil {
    private CursorUtil() {
    }

    /** The index of the column, or IllegalArgumentException when the cursor has none by that name. */
    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        return cursor.getColumnIndexOrThrow(name);
    }
}
