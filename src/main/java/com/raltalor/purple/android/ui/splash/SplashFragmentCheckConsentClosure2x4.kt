/*
 * Singleton no-argument function that returns the constant text "checkConsent -> ShowError".
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentCheckConsentClosure2x4 : () -> Any {

    override fun invoke(): Any = "checkConsent -> ShowError"

}
