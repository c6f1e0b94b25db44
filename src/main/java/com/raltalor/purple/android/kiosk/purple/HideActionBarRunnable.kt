/*
 * Makes one given view invisible when run, while it keeps its layout space, unlike GONE.
 */
package com.raltalor.purple.android.kiosk.purple

import android.view.View

private class HideActionBarRunnable(private val actionbarView: View) : Runnable {
    override fun run() {
        actionbarView.visibility = View.INVISIBLE
    }
}
