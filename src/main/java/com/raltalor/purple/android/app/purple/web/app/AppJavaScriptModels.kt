package com.raltalor.purple.android.app.purple.web.app

/**
 * Lifecycle event handed to the `app.lifecycle` listeners of the web page.
 */
data class LifecycleState(
    val type: LifecycleEventType
)

/**
 * Connection state handed to the `app.connectionState` listeners: `ONLINE`/`OFFLINE` and the network type.
 */
data class ConnectionState(
    val state: String,
    val type: String?
)

/**
 * Parameters of `performActionUrl`.
 */
data class ActionUrlParams(
    val actionUrl: String?
)
