/*
 * Static holder for the shared PushSdkDatabase instance and one instance of each schema migration
 * from version 1 to 5.
 */
package com.wellevex.push.data.database;

/***********************************************************
 * 数据库
 **********************************************************/
public abstract class PushDatabaseHolder {

    public static PushSdkDatabase getDatabase() {
        return database;
    }

    //数据库
    public static PushSdkDatabase database;

    public static final Migration1To2 migration1 = new Migration1To2();
    public static final Migration2To3 migration2 = new Migration2To3();
    public static final Migration3To4 migration3 = new Migration3To4();
    public static final Migration4To5 migration4 = new Migration4To5();

}
