/*
 * Singleton no-argument function that returns the constant text "checkConsent -> ConsentReady".
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentCheckConsentClosure2x1 : () -> Any {

    override fun invoke(): Any = "checkConsent -> ConsentReady"

}
