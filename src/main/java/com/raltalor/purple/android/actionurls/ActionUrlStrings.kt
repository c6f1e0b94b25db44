package com.raltalor.purple.android.actionurls

/**
 * The [ActionUrl] of [url], or `null` if there is none.
 */
fun parseActionUrl(url: String?): ActionUrl? = url?.trim()?.takeIf { it.isNotEmpty() }?.toActionUrl()

/**
 * The URL of [actionUrl], or `null` if there is none.
 */
fun actionUrlToString(actionUrl: ActionUrl?): String? = actionUrl?.actionUri?.toString()
