package db;

import app.wordfilter.db.WordFilterMigration1To2;

import com.wellevex.wordfilter.database.WordDatabase;

/**
 * The word filter's database, opened once by OmniWordFilterManager, and its migration.
 */
public abstract class WordDatabaseHolder {

    public static WordDatabase database;

    public static final WordFilterMigration1To2 migration = new WordFilterMigration1To2();
}
