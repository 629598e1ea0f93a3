/*
 * Abstract Room database that exposes its WordDao through getWordDao.
 */
package com.wellevex.wordfilter.database

import androidx.room.RoomDatabase
import app.wordfilter.db.WordDao

abstract class WordDatabase: RoomDatabase(){
    abstract fun getWordDao(): WordDao
}
