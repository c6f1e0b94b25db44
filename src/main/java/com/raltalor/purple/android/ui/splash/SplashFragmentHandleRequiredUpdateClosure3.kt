/*
 * Singleton no-argument function that returns a fixed sentence about falling back to the update
 * URL.
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentHandleRequiredUpdateClosure3 : () -> Any {

    override fun invoke(): Any = "No update available on Play Store, redirecting to update URL"

}
