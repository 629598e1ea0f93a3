package type

/**
 * The word types: 2 black words, 3 grey words, -1 white words.
 */
object WordTypeUtils {
    /** The key under which the version of the type's list is stored (read by WordFilterRequest). */
    fun getVersionKey(type: Int): String = when (type) {
        2 -> "word_filter_black_word_version"
        3 -> "word_filter_gray_word_version"
        else -> "word_filter_white_word_version"
    }

    fun getWordName(type: Int): String = when (type) {
        2 -> "black"
        3 -> "grey"
        else -> "white"
    }

    /** The data type told to OnGlobalListener: 1 black, 2 grey, 3 white (4 and 5 are the special characters). */
    fun getCategory(type: Int): Int = when (type) {
        2 -> 1
        3 -> 2
        else -> 3
    }
}
