/*
 * Enumerates four connection states: disconnected, connecting, connected and unavailable.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

internal enum class ServiceConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    UNAVAILABLE,
}
