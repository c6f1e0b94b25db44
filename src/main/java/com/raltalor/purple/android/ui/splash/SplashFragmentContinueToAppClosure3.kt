/*
 * Singleton no-argument function that returns the constant text "startKiosk -> onboarding".
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentContinueToAppClosure3 : () -> Any {

    override fun invoke(): Any = "startKiosk -> onboarding"

}
