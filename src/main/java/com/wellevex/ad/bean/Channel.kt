/*
 * Lists ad network channels, each holding a value string equal to its constant's name.
 */
package com.wellevex.ad.bean

enum class Channel(val value: String) {
    Google("Google"),
    Facebook("Facebook"),
    IronSource("IronSource"),
    Vungle("Vungle"),
    Applovin("Applovin"),
    Unity("Unity"),
    Mintegral("Mintegral"),
    BidMachine("BidMachine"),
    Inmobi("Inmobi"),
    Moloco("Moloco");
}
