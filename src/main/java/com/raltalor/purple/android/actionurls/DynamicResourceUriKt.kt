package com.raltalor.purple.android.actionurls

import android.net.Uri

/**
 * Maps a resource://dynamic URI onto purple://app/resource/dynamic, keeping path, query and fragment.
 */
public fun Uri.toPurpleAppUri(): Uri {
    require(this.scheme == "resource") { "This only works with resource://dynamic-URLs, got: " }
    require(this.host == "dynamic") { "This only works with resource://dynamic-URLs" }
    // The path, query and fragment are copied in encoded form, so existing percent-escapes are
    // kept and not encoded twice.
    return Uri.parse("purple://app/resource/dynamic")
        .buildUpon()
        .appendEncodedPath(this.encodedPath)
        .encodedQuery(this.encodedQuery)
        .encodedFragment(this.encodedFragment)
        .build()
}
