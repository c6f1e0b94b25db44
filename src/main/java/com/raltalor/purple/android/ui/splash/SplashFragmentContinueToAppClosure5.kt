/*
 * Singleton no-argument function that returns the constant text "startKiosk -> home".
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentContinueToAppClosure5 : () -> Any {

    override fun invoke(): Any = "startKiosk -> home"

}
