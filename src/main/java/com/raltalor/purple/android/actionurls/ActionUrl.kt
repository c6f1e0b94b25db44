package com.raltalor.purple.android.actionurls

import android.net.Uri

/**
 * A class representing an action URL, which contains an action URI, a map of string parameters, and
 * an optional instance of another ActionUrl.
 */
public data class ActionUrl(public val actionUri: Uri, public val parameters: Map<String, String> = emptyMap(), public val originalUrl: ActionUrl? = null)
