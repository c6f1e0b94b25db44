/*
 * Singleton no-argument function that returns the constant text "Destroy" on every call.
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentOnDestroyClosure : () -> Any {

    override fun invoke(): Any = "Destroy"

}
