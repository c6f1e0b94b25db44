/*
 * After the normal toolbar layout, each menu view is stretched over the whole toolbar width and
 * its visible items are centred in equal slots.
 */
package com.raltalor.purple.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

/**
 * A [Toolbar] whose menu items share its width equally (bottom bar of the in-app browser).
 */
class EqualWidthToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        for (i in 0 until childCount) {
            val menuView = getChildAt(i) as? ActionMenuView ?: continue
            val items = (0 until menuView.childCount).map { menuView.getChildAt(it) }.filter { it.visibility != View.GONE }
            if (items.isEmpty()) continue
            // Example: width 300 with 3 visible items gives 100 px slots; a 48 px item at index 1
            // gets left 100 + 26 = 126. Integer division leaves any remainder unused at the right.
            val itemWidth = width / items.size
            menuView.layout(0, menuView.top, width, menuView.bottom)
            items.forEachIndexed { index, item ->
                val left = index * itemWidth + (itemWidth - item.measuredWidth) / 2
                item.layout(left, item.top, left + item.measuredWidth, item.bottom)
            }
        }
    }
}
