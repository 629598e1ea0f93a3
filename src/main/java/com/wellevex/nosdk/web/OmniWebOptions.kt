package com.wellevex.nosdk.web

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration for current web view
 * # enableWebBack: control the native back icon in action bar.  Value "true" is default value.
 * # showRefreshMenuItem: set value "true" to show "Reload" menu in action bar.  Value "false" is default value.
 * # showShareMenuItem: set value "true" to show "Share" menu in action bar.  Value "false" is default value.
 * # orientation: show web page in different mode, mainly show whether it is full sensor or portrait landscape.
 */
data class OmniWebOptions(
    var enableWebBack: Boolean = true,
    var showRefreshMenuItem: Boolean = false,
    var showShareMenuItem: Boolean = false,
    var orientation: OmniWebOrientation = OmniWebOrientation.FULL_SENSOR,
    var type: OmniWebType = OmniWebType.DEFAULT,
    var backgroundColor: String = "#ffffff",
    var topBarColor: String = "",
    var titleColor: String = "",
    var openSafeMargin: Boolean = true,
    var interceptConfig: String = ""
): Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Field order here must match the read order in createFromParcel exactly. Booleans travel as 1
     * or 0, and enums travel as their constant name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(if (enableWebBack) 1 else 0)
            writeInt(if (showRefreshMenuItem) 1 else 0)
            writeInt(if (showShareMenuItem) 1 else 0)
            writeString(orientation.name)
            writeString(type.name)
            writeString(backgroundColor)
            writeString(topBarColor)
            writeString(titleColor)
            writeInt(if (openSafeMargin) 1 else 0)
            writeString(interceptConfig)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<OmniWebOptions> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<OmniWebOptions> {
        override fun createFromParcel(parcel: Parcel): OmniWebOptions {
            // Any non-zero int reads as true. valueOf throws IllegalArgumentException for an
            // unknown name, and each !! throws if a null string was read.
            return OmniWebOptions(
                enableWebBack = parcel.readInt() != 0,
                showRefreshMenuItem = parcel.readInt() != 0,
                showShareMenuItem = parcel.readInt() != 0,
                orientation = OmniWebOrientation.valueOf(parcel.readString()!!),
                type = OmniWebType.valueOf(parcel.readString()!!),
                backgroundColor = parcel.readString()!!,
                topBarColor = parcel.readString()!!,
                titleColor = parcel.readString()!!,
                openSafeMargin = parcel.readInt() != 0,
                interceptConfig = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OmniWebOptions?> = arrayOfNulls(size)
    }
}
