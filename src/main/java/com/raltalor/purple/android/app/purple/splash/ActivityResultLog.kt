/*
 * Builds the onActivityResult log line from both codes, only when it is invoked.
 */
package com.raltalor.purple.android.app.purple.splash

internal class ActivityResultLog(
    private val requestCode: Int,
    private val resultCode: Int
) : () -> Any? {
    override fun invoke() =
        "onActivityResult[requestCode=$requestCode, resultCode=$resultCode]"
}
