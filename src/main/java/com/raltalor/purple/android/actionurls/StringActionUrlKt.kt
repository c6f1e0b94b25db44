package com.raltalor.purple.android.actionurls

import android.net.Uri

/**
 * Create an [ActionUrl] from the receiver [String].
 */
public fun String.toActionUrl(parameters: Map<String, String> = emptyMap(), originalUrl: ActionUrl? = null): ActionUrl {
    return ActionUrl(Uri.parse(this), parameters, originalUrl)
}
