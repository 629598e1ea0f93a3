package com.wellevex.nosdk.constants

/**
 * @Description AgeRatings 年龄定级
 *
 */
class AgeRatings {
    /**
     * Ratings are plain string codes compared by value; nothing here maps them to numeric ages, so
     * callers interpret them.
     */
    companion object {
        /**
         * G – General – All Ages Admitted
         * 总体-全年龄可访问
         */
        const val AGE_RATING_G = "G"

        /**
         * PG – Parental Guidance Suggested/Not Suggested for Younger Children
         * 家长指南建议年幼的儿童（不）观看
         */
        const val AGE_RATING_PG = "PG"


        /**
         * T – Teen – Ages 13 & Older
         * 青少年-13岁及以上
         */
        const val AGE_RATING_T = "T"

        /**
         * MA – Mature – Not for Persons Under 17
         * 成熟-年龄段未满17岁
         */
        const val AGE_RATING_MA = "MA"
    }
}
