/*
 * Singleton no-argument function that returns the constant text "startKiosk -> login".
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentContinueToAppClosure4 : () -> Any {

    override fun invoke(): Any = "startKiosk -> login"

}
