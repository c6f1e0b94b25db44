/*
 * Singleton no-argument function that returns the constant text "checkConsent -> ShowView".
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentCheckConsentClosure2x2 : () -> Any {

    override fun invoke(): Any = "checkConsent -> ShowView"

}
