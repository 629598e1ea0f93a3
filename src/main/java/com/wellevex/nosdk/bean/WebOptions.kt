/*
 * Options for a web page view, made Parcelable so they can pass between Android components.
 * writeToParcel writes the url and then eight ints, each boolean as 1 or 0. Both the parcel
 * constructor and readFromParcel must read them back in that same order, so adding or reordering a
 * field means changing all three together.
 */
package com.wellevex.nosdk.bean

import android.os.Parcel
import android.os.Parcelable

data class WebOptions(
    var url:String = "",
    var webCancelable:Boolean = false,
    var hideBottomBar:Boolean = false,
    var enableBackButton:Boolean = true,
    var enableForwardButton:Boolean = true,
    var enableRefreshButton:Boolean = true,
    var enableCloseButton:Boolean = true,
    var disableBackKeyEvent:Boolean = false,
    var safeInset: Int = 0,
): Parcelable {

    constructor(parcel: Parcel) : this(
        url = parcel.readString().toString(),
        webCancelable =  if (parcel.readInt() === 1) true else false,
        hideBottomBar =  if (parcel.readInt() === 1) true else false,
        enableBackButton =  if (parcel.readInt() === 1) true else false,
        enableForwardButton =  if (parcel.readInt() === 1) true else false,
        enableRefreshButton = if (parcel.readInt() === 1) true else false,
        enableCloseButton = if (parcel.readInt() === 1) true else false,
        disableBackKeyEvent = if (parcel.readInt() === 1) true else false,
        safeInset = parcel.readInt()
    )

    /**
     * Overwrites this instance in place from a parcel, in the same order the constructor reads.
     */
    fun readFromParcel(parcel: Parcel){
        url = parcel.readString().toString()
        webCancelable =  if (parcel.readInt() === 1) true else false
        hideBottomBar =  if (parcel.readInt() === 1) true else false
        enableBackButton =  if (parcel.readInt() === 1) true else false
        enableForwardButton =  if (parcel.readInt() === 1) true else false
        enableRefreshButton = if (parcel.readInt() === 1) true else false
        enableCloseButton = if (parcel.readInt() === 1) true else false
        disableBackKeyEvent = if (parcel.readInt() === 1) true else false
        safeInset = parcel.readInt()
    }

    /**
     * url is not included in this output.
     */
    override fun toString(): String {
        return "WebOptions(webCancelable=$webCancelable, hideBottomBar=$hideBottomBar, enableBackButton=$enableBackButton, enableForwardButton=$enableForwardButton, enableRefreshButton=$enableRefreshButton, enableCloseButton=$enableCloseButton, disableBackKeyEvent=$disableBackKeyEvent, safeInset=$safeInset)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.apply {
            writeInt(if (webCancelable) 1 else 0)
            writeInt(if (hideBottomBar) 1 else 0)
            writeInt(if (enableBackButton) 1 else 0)
            writeInt(if (enableForwardButton) 1 else 0)
            writeInt(if (enableRefreshButton) 1 else 0)
            writeInt(if (enableCloseButton) 1 else 0)
            writeInt(if (disableBackKeyEvent) 1 else 0)
            writeInt(safeInset)
        }
    }

    /**
     * 0 declares no special objects, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebOptions> = object : Parcelable.Creator<WebOptions> {
            override fun createFromParcel(parcel: Parcel): WebOptions {
                return WebOptions(parcel)
            }

            override fun newArray(size: Int): Array<WebOptions?> {
                return arrayOfNulls(size)
            }
        }
    }

}
