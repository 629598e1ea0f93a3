/*
 * Working replacement for Room's AutoMigrationSpec: the type the generated databases name in
 * getRequiredAutoMigrationSpecs / getAutoMigrations (none of them needs one).
 */
package androidx.room.migration;

public interface AutoMigrationSpec {
}
