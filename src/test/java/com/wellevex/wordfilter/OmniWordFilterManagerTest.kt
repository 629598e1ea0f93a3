/*
 * Runs the word-filter SDK against the test backend and checks what it reports and what it stores.
 * The first test publishes lists on the server and starts the SDK with a listener that records
 * each callback as text. It then republishes one list and fetches again. The second test writes a
 * version-1 file and opens it through Room with the holder's migration. Both tests reopen the
 * database file by name to read what a restart would see, doing Room calls off the main thread.
 */
package com.wellevex.wordfilter

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import app.wordfilter.WordFilterResponseCallback
import com.alibaba.fastjson.JSON
import com.wellevex.wordfilter.database.WordDatabase
import com.wellevex.wordfilter.database.WordEntity
import com.wellevex.wordfilter.listener.OnGlobalListener
import db.WordDatabaseHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.BackendServer
import server.WordFilterRoutes
import wordfilter.WordFilterRequest
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class OmniWordFilterManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 s, running the main looper's queued tasks each round so that
        // callbacks posted there are delivered; the final assert checks the condition once more.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    // Room refuses the main thread, which runs the tests.
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

    /**
     * Opens the file name the SDK writes to, with the holder's migration, as a restart would.
     */
    private fun open(): WordDatabase = Room.databaseBuilder(context, WordDatabase::class.java, "sensitive_words.db")
        .addMigrations(WordDatabaseHolder.migration).build()

    @Test
    fun initReportsTheListsThenAppliesTheServerUpdatesAndKeepsThem() {
        BackendServer.start()
        WordFilterRoutes.game(7, "game-key")
        WordFilterRoutes.publish(2, false, "foo", "bar")
        WordFilterRoutes.publish(3, true, "grey")
        WordFilterRoutes.replace(10, "*#", mapOf("@" to "a"))
        val events = CopyOnWriteArrayList<String>()
        OmniWordFilterManager.initSDK(context, 7, "game-key", object : OnGlobalListener {
            override fun onDataChanged(dataType: Int, optionType: Int, data: String) {
                events.add("$dataType $optionType $data")
            }

            override fun onInitCompleted(data: String) {
                events.add(data)
            }
        })
        // Four callbacks are expected: the init data, then one change each for list 2, the replace
        // list's pattern and its mapping.
        waitFor { events.size >= 4 }
        // The word lists in assets need the key the code hides: the first run starts empty.
        val init = JSON.parseObject(events[0])
        assertEquals("", init.getString("black_words"))
        assertEquals("", init.getString("white_words"))
        assertEquals(listOf("1 1 foo\uFFB0bar", "4 2 *#", "5 2 @\uFFB0a"), events.subList(1, 4))
        // The grey list comes as a full update: fetched, but encrypted with that key, so not applied.
        waitFor { BackendServer.calls().any { it.path.endsWith("/filter/lib/3/1") } }

        WordFilterRoutes.publish(2, false, "foo", "baz")
        WordFilterRequest.fetchSensitiveWords(context, 7, "game-key", WordFilterResponseCallback(context))
        waitFor { events.size >= 5 }
        // After list 2 becomes foo and baz, the next callback carries only the added word baz.
        assertEquals("1 1 baz", events[4])

        // A restart opens the file anew.
        val reopened = open().getWordDao()
        // The stored type-2 words are foo and baz, with bar gone; sorting fixes the order for the
        // comparison.
        assertEquals(listOf("baz", "foo"), offMain { reopened.getWordsByType(2).sorted() })
        assertTrue(offMain { reopened.getWordsByType(3) }.isEmpty())
    }

    @Test
    fun migrationFromVersionOneMakesTheWordsTable() {
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("sensitive_words.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE sensitive_words (word TEXT)")
            it.execSQL("CREATE TABLE white_words (word TEXT)")
            it.version = 1
        }
        val database = open()
        // Inserting a row and reading it back shows that the migrated table accepts and returns
        // words.
        offMain { database.getWordDao().insertWords(listOf(WordEntity("w", -1))) }
        assertEquals(listOf("w"), offMain { database.getWordDao().getWordsByType(-1) })
        SQLiteDatabase.openDatabase(context.getDatabasePath("sensitive_words.db").path, null, SQLiteDatabase.OPEN_READONLY).use {
            // The migration moves the file to version 2 and leaves exactly one table whose name
            // ends in "words", so the two version-1 tables are not both kept.
            assertEquals(2, it.version)
            it.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE '%words'", null).use { c ->
                assertEquals(1, c.count)
            }
        }
    }
}
