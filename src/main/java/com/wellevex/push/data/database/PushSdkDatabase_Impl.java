/*
 * Room database for the push SDK with a single table, local_notification_entity. createOpenHelper
 * wires a SchemaDelegate into a RoomOpenHelper, and that delegate reaches back into this object's
 * protected callback list and connection field through the static accessors below. The
 * notification DAO is created lazily and shared, and clearAllTables empties the table off the main
 * thread.
 */
package com.wellevex.push.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.wellevex.push.data.database.dao.LocalNotificationDao;
import com.wellevex.push.data.database.dao.NotificationDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/********************************************************
 * Push sdk 数据库实现
 *******************************************************/
public final class PushSdkDatabase_Impl extends PushSdkDatabase {
  /**
   * Volatile so the double-checked locking in getNotificationDao publishes a fully built DAO to
   * other threads.
   */
  public volatile NotificationDaoImpl _notificationDao;

  // Accessors that let SchemaDelegate reach the protected RoomDatabase state
  public static List<RoomDatabase.Callback> getCallbacks1(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<RoomDatabase.Callback> getCallbacks2(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<RoomDatabase.Callback> getCallbacks3(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<RoomDatabase.Callback> getCallbacks4(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<RoomDatabase.Callback> getCallbacks5(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<RoomDatabase.Callback> getCallbacks6(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<RoomDatabase.Callback> getCallbacks7(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<RoomDatabase.Callback> getCallbacks8(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<RoomDatabase.Callback> getCallbacks9(PushSdkDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  /**
   * Called from SchemaDelegate.onOpen so this database points at the opened connection before any
   * callback runs.
   */
  public static void setDatabase(PushSdkDatabase_Impl impl, SupportSQLiteDatabase db) {
    impl.mDatabase = db;
  }

  public static void initInvalidationTracker(PushSdkDatabase_Impl impl, SupportSQLiteDatabase db) {
    impl.internalInitInvalidationTracker(db);
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash must equal the identity hash SchemaDelegate writes into room_master_table;
    // RoomOpenHelper compares them on open to detect a schema that differs from this code.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new SchemaDelegate(this),
        "c75a211118d09536edcb73b842e91f7c", "5a9a5fbe40d619226f8ca728f1ed9768");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No FTS shadow tables or views exist, so change tracking covers only
    // local_notification_entity.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_notification_entity");
  }

  @Override
  public final void clearAllTables() {
    // Throws when called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `local_notification_entity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and VACUUM reclaim space; VACUUM is
      // skipped while an outer transaction is still open, since SQLite does not allow it inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so it maps to an empty list.
    _typeConvertersMap.put(LocalNotificationDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so any upgrade path must come from migrations supplied to
    // the builder.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public final LocalNotificationDao getNotificationDao() {
    // Fast path without locking; the synchronized block rechecks the field so concurrent first
    // calls still create only one NotificationDaoImpl.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }
}
