package com.raltalor.purple.android.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.appbar.MaterialToolbar

/**
 * The app's toolbar; laid over the content, it lets the touches that its own views don't take through to the content.
 */
class ClickThroughToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : MaterialToolbar(context, attrs, defStyleAttr) {

    private var clickThrough = false

    fun setClickThrough(clickThrough: Boolean) {
        this.clickThrough = clickThrough
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = !clickThrough && super.onTouchEvent(event)
}
