/*
 * Builds the log message for a failed request for Google Play update information, with the
 * exception's message appended.
 */
package com.raltalor.purple.android.ui.splash

internal class SplashFragmentHandleRequiredUpdateClosure4(private val exception: Exception) : () -> Any {

    override fun invoke(): Any = "Error requesting Google Play update information: ${exception.message}"

}
