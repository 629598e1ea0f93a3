/*
 * Keeps a local Room table of filter words in three types (2 for black, 3 for gray, -1 for white)
 * and reports them to a global listener. initSDK runs once and moves work to a worker thread.
 * There, initWordData opens or reuses the shared database and seeds each type from an encrypted
 * asset file while its stored version is still 0. It then sends all words plus the skip and swap
 * char settings as one JSON string and asks the server for updates. handleServerWordsResponse
 * applies a server reply as incremental adds and deletes or as a full replacement of one type, and
 * stores the new version for that type through SpUtils.
 */
package com.wellevex.wordfilter

import android.content.Context
import androidx.room.Room
import app.wordfilter.WordFilterResponseCallback
import db.WordDatabaseHolder
import app.wordfilter.db.WordDao
import type.WordTypeUtils
import com.alibaba.fastjson.JSON
import com.wellevex.common.teatool.ObfucateStringUtil
import com.wellevex.common.utils.FileUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.wordfilter.bean.WordsResponseBean
import com.wellevex.wordfilter.database.WordDatabase
import com.wellevex.wordfilter.database.WordEntity
import com.wellevex.wordfilter.listener.OnGlobalListener
import stringutil.StringJoinUtils
import wordfilter.WordFilterRequest
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.jvm.JvmStatic

object OmniWordFilterManager {

    /**
     * Set only inside initWordData on the worker thread; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wordDao: WordDao

    /**
     * Set to true before the background load starts, so a second initSDK call returns at once even
     * if the first load is still running or has failed.
     */
    private var initialized = false

    /**
     * Assigned only by the first initSDK call; when null, results are still computed but not
     * reported.
     */
    internal var listener: OnGlobalListener? = null

    // Obfuscated AES key bytes, turned into the key by ObfucateStringUtil
    private val secretKey = byteArrayOf()

    @JvmStatic
    fun initSDK(context: Context, gameId: Int, gameKey: String, listener: OnGlobalListener?) {
        // Later calls are ignored entirely, including the listener they pass.
        if (initialized) return
        this.listener = listener
        this.initialized = true
        // The application context is used for the database, assets and settings; the caller's
        // context goes only to fetchSensitiveWords.
        val appContext = context.applicationContext
        ThreadHelper.postWorkThread { initWordData(appContext, context, gameId, gameKey) }
    }

    private fun initWordData(
        ctx: Context, context: Context, gameId: Int, gameKey: String
    ) {
        // Reuses the database cached in WordDatabaseHolder; otherwise builds sensitive_words.db
        // with the holder's migration and caches it there for later callers.
        wordDao = (WordDatabaseHolder.database ?: Room.databaseBuilder(
            ctx, WordDatabase::class.java, "sensitive_words.db"
        ).addMigrations(WordDatabaseHolder.migration).build().also { WordDatabaseHolder.database = it }).getWordDao()

        // Bundled words are loaded before the reads below, so on first run the listener receives
        // them in the init report.
        loadLocalWords(ctx, 2, "SensitiveWords.txt")
        loadLocalWords(ctx, 3, "GrayWords.txt")
        loadLocalWords(ctx, -1, "WhiteWords.txt")

        val blackWords: Pair<String, String?> =
            "black_words" to StringJoinUtils.join(wordDao.getWordsByType(2))
        val grayWords: Pair<String, String?> =
            "grey_words" to StringJoinUtils.join(wordDao.getWordsByType(3))
        val trustWords: Pair<String, String?> =
            "white_words" to StringJoinUtils.join(wordDao.getWordsByType(-1))
        // A blank stored value is replaced and written back, so the key exists after the first
        // run.
        var skipChars: String = SpUtils.getString(ctx, "word_filter_special_word").orEmpty()
        if (skipChars.isBlank()) {
            skipChars = ""
            SpUtils.putString(ctx, "word_filter_special_word", skipChars)
        }
        val skipPair = "skip_chars" to skipChars
        var swapChars: String = SpUtils.getString(ctx, "word_filter_special_word_swap_role").orEmpty()
        // Each entry becomes key, separator, value, and entries are joined with the same U+FFB0
        // separator, so a reader splits the string into alternating keys and values.
        if (swapChars.isBlank()) {
            // Keys and values are all joined with the same separator char
            swapChars = mapOf(
                "\$" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "",
                "" to "", "" to ""
            ).entries.joinToString("\uFFB0") {
                "${it.key}\uFFB0${it.value}"
            }
            SpUtils.putString(ctx, "word_filter_special_word_swap_role", swapChars)
        }
        val swapPair = "swap_chars" to swapChars

        // The JSON object has five fields: black_words, grey_words, white_words, skip_chars and
        // swap_chars. The listener gets it before any server update is applied.
        val result = mapOf(blackWords, grayWords, trustWords, skipPair, swapPair)
        this.listener?.onInitCompleted(JSON.toJSONString(result))

        // The server fetch starts only after the local report; the callback is built with the
        // application context.
        WordFilterRequest.fetchSensitiveWords(
            context,
            gameId,
            gameKey,
            WordFilterResponseCallback(ctx)
        )
    }

    /**
     * The asset must hold exactly two lines: an integer version, then one encrypted string. Fewer
     * lines return early and more lines do nothing. The version is saved only after words are
     * inserted, so a failed load is retried on the next init. Example: a file with lines "5" and a
     * ciphertext inserts the words and stores 5, and the next init skips this type.
     */
    private fun loadLocalWords(ctx: Context, type: Int, localFileName: String) {
        val versionKey = WordTypeUtils.getVersionKey(type)
        val currentVersion = SpUtils.getInt(ctx, versionKey, 0)
        val wordsName = WordTypeUtils.getWordName(type)
        // A nonzero version means a seed or server update already filled this type.
        if (currentVersion != 0) {
            LogUtils.d("Local words[$wordsName] is not empty, version is $currentVersion")
            return
        }
        // A missing asset or a read error becomes null and takes the same early return as a
        // too-short file.
        val fileContent: List<String>? = try {
            ctx.assets.open(localFileName).use { stream ->
                BufferedReader(InputStreamReader(stream)).readLines()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (fileContent.isNullOrEmpty() || fileContent.size < 2) {
            LogUtils.d("Local words[${wordsName}] file [$localFileName] fail.")
            return
        }
        LogUtils.d("Load local word file [$localFileName]")
        if (fileContent.size == 2) {
            val encryptedWordStr = fileContent[1]
            val plainWords = SecurityUtils.getAES128Decode(
                ObfucateStringUtil().decrypt(
                    secretKey
                ), encryptedWordStr
            )
                ?: run {
                    LogUtils.e("Load local word file [$localFileName], decode fail.")
                    return
                }
            if (plainWords.isNotEmpty()) {
                val words = plainWords.split(*charArrayOf())
                val entityList = arrayListOf<WordEntity>()
                words.forEach { str ->
                    var word = str.replace("\r", "")
                    word = word.replace("\n", "")
                    entityList.add(WordEntity(word, type))
                }
                if (entityList.isNotEmpty()) {
                    LogUtils.d("Insert local words[${wordsName}")
                    wordDao.insertWords(entityList)
                    SpUtils.putInt(ctx, versionKey, fileContent[0].toInt())
                }
            }
        }
    }

    /**
     * Handles two modes. In incremental mode, adds are inserted and reported with action code 1,
     * and deletes are removed by matching WordEntity(word, type) without notifying the listener.
     * The version is saved even when both lists are empty. A full update needs libUrl and runs on
     * a worker thread.
     */
    internal fun handleServerWordsResponse(ctx: Context, type: Int, wordsBean: WordsResponseBean?) {
        val wordsName = WordTypeUtils.getWordName(type)
        LogUtils.d("Handle[${wordsName}]: $wordsBean")
        wordsBean ?: return
        val versionKey = WordTypeUtils.getVersionKey(type)
        val wordsFullUrl = wordsBean.libUrl
        if (!wordsBean.isFullUpdate) {
            if (!wordsBean.add.isNullOrEmpty()) {
                LogUtils.d("Add words[${wordsName}] => ${wordsBean.add}")
                val entityList = wordsBean.add.map { str ->
                    WordEntity(str, type)
                }
                wordDao.insertWords(entityList)
                this.listener?.onDataChanged(
                    WordTypeUtils.getCategory(type),
                    1,
                    StringJoinUtils.join(wordsBean.add)
                )
            }
            if (!wordsBean.delete.isNullOrEmpty()) {
                LogUtils.d("Delete words[${wordsName}] => ${wordsBean.delete}")
                val entityList = wordsBean.delete.map { str ->
                    WordEntity(str, type)
                }
                wordDao.deleteWords(entityList)
            }
            SpUtils.putInt(ctx, versionKey, wordsBean.latestVersion)
            return
        }
        // A full update without a URL is dropped and leaves the stored version unchanged.
        wordsFullUrl ?: return
        ThreadHelper.postWorkThread {
            LogUtils.d("Full update words[${wordsName}]")
            val encryptedWordsList = FileUtils.getContentFromWeb(wordsFullUrl)
            // The download must be exactly one non-empty line; anything else leaves the table and
            // version unchanged.
            if (encryptedWordsList.size == 1 && encryptedWordsList[0].isNotEmpty()) {
                val plainWords = SecurityUtils.getAES128Decode(
                    ObfucateStringUtil().decrypt(
                        secretKey
                    ), encryptedWordsList[0]
                ) ?: run {
                    LogUtils.e("Full update words[${wordsName}], decode file failed.Don't save words.")
                    return@postWorkThread
                }
                // Old words of this type are cleared only after decryption succeeds, so an
                // undecodable file keeps the previous list.
                wordDao.deleteWordsByType(type)
                if (plainWords.isNotEmpty()) {
                    val words = plainWords.split(*charArrayOf())
                    val entityList = ArrayList<WordEntity>(words.size)
                    val rawWordsList = ArrayList<String>(words.size)
                    words.forEach { str ->
                        var word = str.replace("\r", "")
                        word = word.replace("\n", "")
                        entityList.add(WordEntity(word, type))
                        rawWordsList.add(word)
                    }
                    wordDao.insertWords(entityList)
                    // The listener gets action code 2 with the complete new list; the version is
                    // stored only after the insert. Example: a full update for type 3 reports
                    // getCategory(3), 2 and the joined list.
                    this.listener?.onDataChanged(
                        WordTypeUtils.getCategory(type),
                        2,
                        StringJoinUtils.join(rawWordsList)
                    )
                    SpUtils.putInt(ctx, versionKey, wordsBean.latestVersion)
                    LogUtils.d("Full update words[${wordsName}], success")
                }
            }
        }
    }
}
