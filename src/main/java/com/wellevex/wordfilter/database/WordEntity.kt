/*
 * Immutable value pairing a word with an integer type; equality compares both.
 */
package com.wellevex.wordfilter.database

data class WordEntity(
    val word: String = "",
    val type: Int
)
