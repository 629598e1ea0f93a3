/*
 * Schema hooks that RoomOpenHelper invokes to create, drop, open, migrate and validate the push
 * database at version 5. It holds the PushSdkDatabase_Impl it serves and, through that class's
 * static accessors, sets its open connection and runs the callbacks registered on it.
 * createAllTables and onValidateSchema describe the same sixteen-column local_notification_entity
 * table, so a column change must be made in both, together with the identity hash.
 */
package com.wellevex.push.data.database;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/********************************************************
 * Creates, opens and validates the push sdk database schema
 *******************************************************/
public final class SchemaDelegate extends RoomOpenHelper.Delegate {

  /**
   * Owning database whose callback list and connection field the hooks below read and set.
   */
  private final PushSdkDatabase_Impl database;

  public SchemaDelegate(PushSdkDatabase_Impl impl) {
    // Schema version 5; RoomOpenHelper compares it with the version stored in the file to choose
    // between creating, migrating or just opening.
    super(5);
    database = impl;
  }

  @Override
  public void createAllTables(SupportSQLiteDatabase db) {
    // Types, NOT NULL flags and the primary key here must match the TableInfo built in
    // onValidateSchema, or validation fails.
    db.execSQL("CREATE TABLE IF NOT EXISTS `local_notification_entity` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `trigger_time_mills` INTEGER NOT NULL, `repeat` INTEGER NOT NULL, `repeat_time_millis` INTEGER NOT NULL, `channel_id` TEXT NOT NULL, `channel_name` TEXT NOT NULL, `priority` INTEGER NOT NULL, `extra_info` TEXT NOT NULL, `create_timestamp` INTEGER NOT NULL, `large_icon_file_path` TEXT NOT NULL, `image_file_path` TEXT NOT NULL, `sound` TEXT NOT NULL, `inexact` INTEGER NOT NULL, `tag` TEXT NOT NULL, PRIMARY KEY(`id`))");
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // This row holds the identity hash RoomOpenHelper checks on later opens; it must equal the
    // first hash passed in createOpenHelper.
    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c75a211118d09536edcb73b842e91f7c')");
  }

  @Override
  public void dropAllTables(SupportSQLiteDatabase db) {
    // Used for destructive migration: the table is dropped, then every registered callback gets
    // onDestructiveMigration with the same connection.
    db.execSQL("DROP TABLE IF EXISTS `local_notification_entity`");
    List<RoomDatabase.Callback> mCallbacks = PushSdkDatabase_Impl.getCallbacks1(database);
    if (mCallbacks != null) {
      // The size is read once before the loop, so the list must not shrink while callbacks run or
      // get(i) throws.
      int tmp = PushSdkDatabase_Impl.getCallbacks2(database).size();
      for (int i = 0; i < tmp; i++) {
        PushSdkDatabase_Impl.getCallbacks4(database).get(i).onDestructiveMigration(db);
      }
    }
  }

  @Override
  public void onCreate(SupportSQLiteDatabase db) {
    // Runs after createAllTables on a fresh file, so registered callbacks already see the new
    // table.
    List<RoomDatabase.Callback> mCallbacks = PushSdkDatabase_Impl.getCallbacks5(database);
    if (mCallbacks != null) {
      for (int i = 0, size = PushSdkDatabase_Impl.getCallbacks6(database).size(); i < size; i++) {
        PushSdkDatabase_Impl.getCallbacks7(database).get(i).onCreate(db);
      }
    }
  }

  @Override
  public void onOpen(SupportSQLiteDatabase db) {
    // The connection and invalidation tracker are set before callbacks run, so a callback's onOpen
    // can already work through the database object.
    PushSdkDatabase_Impl.setDatabase(database, db);
    PushSdkDatabase_Impl.initInvalidationTracker(database, db);
    List<RoomDatabase.Callback> mCallbacks = PushSdkDatabase_Impl.getCallbacks8(database);
    if (mCallbacks != null) {
      int tmp = PushSdkDatabase_Impl.getCallbacks9(database).size();
      for (int i = 0; i < tmp; i++) {
        PushSdkDatabase_Impl.getCallbacks3(database).get(i).onOpen(db);
      }

    }
  }

  @Override
  public void onPreMigrate(SupportSQLiteDatabase db) {
    // Drops Room's FTS content-sync triggers before any migration runs.
    DBUtil.dropFtsSyncTriggers(db);
  }

  @Override
  public void onPostMigrate(SupportSQLiteDatabase db) {
  }

  @Override
  public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
    // Builds the expected shape of local_notification_entity to compare with what TableInfo.read
    // finds in the file. Each Column takes name, type, notNull, primary key position and default:
    // id is INTEGER, NOT NULL, position 1 because it alone forms the primary key, every other
    // column has 0, and a null default means the real column must have no DEFAULT clause.
    HashMap<String, TableInfo.Column> _columnsLocalNotificationEntity = new HashMap<String, TableInfo.Column>(16);
    _columnsLocalNotificationEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("trigger_time_mills", new TableInfo.Column("trigger_time_mills", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("repeat", new TableInfo.Column("repeat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("repeat_time_millis", new TableInfo.Column("repeat_time_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("channel_name", new TableInfo.Column("channel_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("extra_info", new TableInfo.Column("extra_info", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("create_timestamp", new TableInfo.Column("create_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("large_icon_file_path", new TableInfo.Column("large_icon_file_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("image_file_path", new TableInfo.Column("image_file_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("sound", new TableInfo.Column("sound", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("inexact", new TableInfo.Column("inexact", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsLocalNotificationEntity.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // Empty foreign key and index sets mean an index or foreign key added to the real table also
    // makes the comparison fail.
    HashSet<TableInfo.ForeignKey> _foreignKeysLocalNotificationEntity = new HashSet<TableInfo.ForeignKey>(0);
    HashSet<TableInfo.Index> _indicesLocalNotificationEntity = new HashSet<TableInfo.Index>(0);
    TableInfo _infoLocalNotificationEntity = new TableInfo("local_notification_entity", _columnsLocalNotificationEntity, _foreignKeysLocalNotificationEntity, _indicesLocalNotificationEntity);
    TableInfo _existingLocalNotificationEntity = TableInfo.read(db, "local_notification_entity");
    // A false result carries the expected and found descriptions, which RoomOpenHelper raises as
    // an error instead of opening a mismatched database.
    if (!_infoLocalNotificationEntity.equals(_existingLocalNotificationEntity)) {
      return new RoomOpenHelper.ValidationResult(false, "local_notification_entity(com.wellevex.push.data.database.entity.NotificationEntity).\n Expected:\n" + _infoLocalNotificationEntity + "\n Found:\n" + _existingLocalNotificationEntity);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }
}
