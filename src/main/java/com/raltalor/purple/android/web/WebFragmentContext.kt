package com.raltalor.purple.android.web

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Context handed to a web screen: the [metadata] its page gets through the `_metadata` interface.
 */
class WebFragmentContext @JvmOverloads constructor(val metadata: Bundle = Bundle()) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(metadata)
    }

    companion object CREATOR : Parcelable.Creator<WebFragmentContext> {
        override fun createFromParcel(parcel: Parcel): WebFragmentContext =
            WebFragmentContext(parcel.readBundle(WebFragmentContext::class.java.classLoader) ?: Bundle())

        override fun newArray(size: Int): Array<WebFragmentContext?> = arrayOfNulls(size)
    }
}
