/*
 * Three mediations whose lowercase labels equal the MEDIATION_ constants in AdValueData.
 */
package com.wellevex.ad.bean

enum class Mediation(val label: String) {
    ADMOB("admob"),
    MAX("max"),
    LEVEL_PLAY("levelplay"),
}
