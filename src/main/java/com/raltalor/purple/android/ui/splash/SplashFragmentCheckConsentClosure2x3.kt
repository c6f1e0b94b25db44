/*
 * Singleton no-argument function that returns the constant text "checkConsent -> CloseView".
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentCheckConsentClosure2x3 : () -> Any {

    override fun invoke(): Any = "checkConsent -> CloseView"

}
