package com.raltalor.purple.android.kiosk.entitlement

enum class LoginMode {

    /**
     * Login was started from a manual user interaction.
     */
    MANUAL_LOGIN,

    /**
     * Login was automatically triggered after opening the app.
     */
    APP_START_LOGIN,

    RELOGIN
}
