/*
 * Schema callbacks that RoomOpenHelper invokes for a database holding a single words table keyed
 * by the (word, type) pair. The delegate creates the tables on a fresh file and drops them for
 * destructive migration. It checks the on-disk table against the expected column layout. On open
 * it hands the database to its WordDatabase_Impl owner. Registered callbacks are reached through
 * the owner's static accessors.
 */
package com.wellevex.wordfilter.database;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

public final class WordDatabaseOpenHelperDelegate extends RoomOpenHelper.Delegate {
  public final WordDatabase_Impl owner;

  public WordDatabaseOpenHelperDelegate(WordDatabase_Impl owner) {
    // Schema version 2; RoomOpenHelper compares it with the stored version to decide whether
    // migration runs.
    super(2);
    this.owner = owner;
  }

  @Override
  public void createAllTables(SupportSQLiteDatabase _db) {
    // The composite key lets one word appear once per type; repeating a (word, type) pair is a
    // conflict.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `words` (`word` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`word`, `type`))");
    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // The identity hash must match the one passed to RoomOpenHelper in createOpenHelper, or
    // opening fails the identity check.
    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bbfc9450ddc7e9f8cb0ed8a74f250ea3')");
  }

  @Override
  public void dropAllTables(SupportSQLiteDatabase _db) {
    _db.execSQL("DROP TABLE IF EXISTS `words`");
    if (WordDatabase_Impl.getDropCallbacks(owner) != null) {
      for (int _i = 0, _size = WordDatabase_Impl.getDropCallbackCount(owner).size(); _i < _size; _i++) {
        ((RoomDatabase.Callback) WordDatabase_Impl.getDropCallbackItems(owner).get(_i)).onDestructiveMigration(_db);
      }
    }
  }

  @Override
  public void onCreate(SupportSQLiteDatabase _db) {
    if (WordDatabase_Impl.getCreateCallbacks(owner) != null) {
      for (int _i = 0, _size = WordDatabase_Impl.getCreateCallbackCount(owner).size(); _i < _size; _i++) {
        ((RoomDatabase.Callback) WordDatabase_Impl.getCreateCallbackItems(owner).get(_i)).onCreate(_db);
      }
    }
  }

  @Override
  public void onOpen(SupportSQLiteDatabase _db) {
    // The owner gets the database before the tracker and callbacks run, so they can use it.
    WordDatabase_Impl.setDatabase(owner, _db);
    WordDatabase_Impl.initInvalidationTracker(owner, _db);
    if (WordDatabase_Impl.getOpenCallbacks(owner) != null) {
      for (int _i = 0, _size = WordDatabase_Impl.getOpenCallbackCount(owner).size(); _i < _size; _i++) {
        ((RoomDatabase.Callback) WordDatabase_Impl.getOpenCallbacksIter(owner).get(_i)).onOpen(_db);
      }
    }
  }

  @Override
  public void onPreMigrate(SupportSQLiteDatabase _db) {
    DBUtil.dropFtsSyncTriggers(_db);
  }

  @Override
  public void onPostMigrate(SupportSQLiteDatabase _db) {
  }

  @Override
  public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
    final HashMap<String, TableInfo.Column> _columnsWords = new HashMap<String, TableInfo.Column>(2);
    // The fourth argument is the column's position in the primary key, matching the PRIMARY KEY
    // (word, type) order.
    _columnsWords.put("word", new TableInfo.Column("word", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWords.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysWords = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesWords = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoWords = new TableInfo("words", _columnsWords, _foreignKeysWords, _indicesWords);
    final TableInfo _existingWords = TableInfo.read(_db, "words");
    // A false result carries the expected and found layouts for RoomOpenHelper's failure message.
    if (! _infoWords.equals(_existingWords)) {
      return new RoomOpenHelper.ValidationResult(false, "words(com.wellevex.wordfilter.database.WordEntity).\n"
              + " Expected:\n" + _infoWords + "\n"
              + " Found:\n" + _existingWords);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }
}
