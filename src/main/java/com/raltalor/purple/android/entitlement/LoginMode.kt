/*
 * Defines three login modes as plain enum constants with no behavior.
 */
package com.raltalor.purple.android.entitlement

enum class LoginMode {
    MANUAL_LOGIN,
    APP_START_LOGIN,
    RELOGIN
}
