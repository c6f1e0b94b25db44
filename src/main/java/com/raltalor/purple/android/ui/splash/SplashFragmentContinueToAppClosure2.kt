/*
 * Singleton no-argument function that returns the constant text "startKiosk" on every call.
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentContinueToAppClosure2 : () -> Any {

    override fun invoke(): Any = "startKiosk"

}
