/*
 * Pairs a condition group id with a result group id; toString prints both in quotes.
 */
package com.wellevex.ad.bean

class InitResult(var conditionGroup: String = "", var resultGroup: String = "") {
    override fun toString(): String {
        return "conditionGroup='$conditionGroup', resultGroup='$resultGroup'"
    }
}
