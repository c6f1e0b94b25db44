/*
 * Below API 31, each layout change shifts the image vertically by half the top-minus-bottom system
 * inset gap. The listener removes itself once the view is attached.
 */
package com.raltalor.purple.android.ui.splash

import android.os.Build
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.widget.ImageView

internal class SplashImageLayoutListener(private val imageView: ImageView) : OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // shift the image by half the difference between the top and bottom system insets
            val windowInsets = view.rootWindowInsets ?: return
            // With a top inset of 72 and a bottom inset of 48, the difference is 24, so
            // translationY becomes -12. Null insets return early and keep the listener registered.
            val insetsDiff = windowInsets.systemWindowInsetTop - windowInsets.systemWindowInsetBottom

            imageView.translationY = -insetsDiff.toFloat() / 2f
        }
        // A detached view keeps the listener, so the shift is retried on the next layout.
        if (!view.isAttachedToWindow) {
            return
        }
        view.removeOnLayoutChangeListener(this)
    }
}
