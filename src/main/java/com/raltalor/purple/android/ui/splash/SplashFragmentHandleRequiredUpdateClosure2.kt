/*
 * Singleton no-argument function that returns a fixed sentence about a required Play Store update
 * check.
 */
package com.raltalor.purple.android.ui.splash

internal object SplashFragmentHandleRequiredUpdateClosure2 : () -> Any {

    override fun invoke(): Any = "App update is required, checking Play Store for updates"

}
