/*
 * Plain stand-in for Room's InvalidationTracker, which tells observers of a database's tables
 * about changes. No caller registers an observer (no LiveData or Flow queries), so it has
 * nothing to track; the generated databases create it with their tables.
 */
package androidx.room;

import java.util.Map;
import java.util.Set;

public class InvalidationTracker {
    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTablesMap,
            Map<String, Set<String>> viewTables, String... tableNames) {
    }
}
