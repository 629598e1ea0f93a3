/*
 * Holds a URL with two web-loading flags and implements Parcelable by hand, so it can travel in an
 * Intent or Bundle. writeToParcel and Creator must use the same order: the string, then each flag
 * as an int.
 */
package com.wellevex.nosdk.web

import android.os.Parcel
import android.os.Parcelable

data class OmniUrl(
  var url: String,
  var enableWebInterceptorRequest: Boolean = false,
  var appendAndroidPlatformParam: Boolean = false
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.let {
      it.writeString(url)
      // Booleans are written as 1 or 0. The reader treats any nonzero value as true.
      it.writeInt(if (enableWebInterceptorRequest) 0x1 else 0x0)
      it.writeInt(if (appendAndroidPlatformParam) 0x1 else 0x0)
    }
  }

  companion object {
    /**
     * Exposes CREATOR as a static field, the form Android's Parcelable lookup expects.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<OmniUrl> = Creator()
  }

  class Creator : Parcelable.Creator<OmniUrl> {
    override fun createFromParcel(parcel: Parcel): OmniUrl {
      // Reads in the order written. url is non-null, so the !! only throws on a malformed parcel.
      return OmniUrl(parcel.readString()!!, parcel.readInt() != 0x0, parcel.readInt() != 0x0)
    }

    override fun newArray(size: Int): Array<OmniUrl?> {
      return arrayOfNulls(size)
    }
  }
}
