/*
 * Concrete Room database for the words table. createOpenHelper wraps
 * WordDatabaseOpenHelperDelegate in a RoomOpenHelper, and the invalidation tracker observes only
 * words. getWordDao lazily builds one shared WordDaoImpl. The static accessors expose protected
 * RoomDatabase fields to the delegate. Every callback accessor returns the same mCallbacks list,
 * so create, open and destructive-migration hooks all iterate the same registered callbacks.
 */
package com.wellevex.wordfilter.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.wordfilter.db.WordDao;
import app.wordfilter.db.WordDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WordDatabase_Impl extends WordDatabase {
  /**
   * volatile lets the double-checked locking in getWordDao publish a fully built DAO to other
   * threads.
   */
  public volatile WordDaoImpl mWordDao;

  // Accessors used by WordDatabaseOpenHelperDelegate to reach the protected RoomDatabase state
  public static List getDropCallbacks(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  /**
   * Returns the list itself; the delegate uses its size() as the loop bound.
   */
  public static List getDropCallbackCount(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getOpenCallbacksIter(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getDropCallbackItems(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCreateCallbacks(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCreateCallbackCount(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCreateCallbackItems(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getOpenCallbacks(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getOpenCallbackCount(WordDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static void setDatabase(WordDatabase_Impl impl, SupportSQLiteDatabase database) {
    // Stores the opened database on the owner; onOpen calls this before starting the invalidation
    // tracker.
    impl.mDatabase = database;
  }

  public static void initInvalidationTracker(WordDatabase_Impl impl, SupportSQLiteDatabase database) {
    impl.internalInitInvalidationTracker(database);
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The first hash must equal the one createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new WordDatabaseOpenHelperDelegate(this), "bbfc9450ddc7e9f8cb0ed8a74f250ea3", "0d390b981f31946b0606a4f093a54ba7");
    // The file name comes from config.name, and the helper comes from the configured factory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "words");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since the delete and VACUUM can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `words`");
      // Reached only if the delete succeeded; otherwise endTransaction rolls the delete back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the checkpoint happens even after a failed delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the step is skipped while an outer one is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // WordDao needs no type converters.
    _typeConvertersMap.put(WordDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public WordDao getWordDao() {
    // Fast path without locking; the synchronized block re-checks, so concurrent first calls
    // create only one WordDaoImpl.
    if (mWordDao != null) {
      return mWordDao;
    } else {
      synchronized(this) {
        if(mWordDao == null) {
          mWordDao = new WordDaoImpl(this);
        }
        return mWordDao;
      }
    }
  }
}
