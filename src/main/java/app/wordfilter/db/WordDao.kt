package app.wordfilter.db

import com.wellevex.wordfilter.database.WordEntity

/**
 * The words table: one row per word and type (2 black, 3 grey, -1 white).
 */
interface WordDao {
    fun getWordsByType(type: Int): ArrayList<String>

    fun insertWords(words: List<WordEntity>)

    fun deleteWords(words: List<WordEntity>)

    fun deleteWordsByType(type: Int)
}
