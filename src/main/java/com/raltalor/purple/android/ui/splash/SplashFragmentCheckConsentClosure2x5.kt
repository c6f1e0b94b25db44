/*
 * Singleton no-argument function that returns the constant text "checkConsent -> Finished".
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentCheckConsentClosure2x5 : () -> Any {

    override fun invoke(): Any = "checkConsent -> Finished"

}
