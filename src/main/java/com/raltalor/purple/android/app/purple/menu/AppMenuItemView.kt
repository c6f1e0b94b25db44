/*
 * Draws one app menu row: a CheckedTextView, inflated into this layout on construction, with a
 * tinted, fixed-size leading icon. Icons are wrapped, tinted with the menu icon color list and
 * bounded to the icon dimension before becoming the text's start drawable. Without an icon, a
 * transparent drawable of the same size keeps the text aligned. The row adds the checked drawable
 * state only when it is checkable and its text view is checked.
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.internal.ForegroundLinearLayout
import com.raltalor.purple.android.R
import com.raltalor.purple.android.menu.MenuItem as MenuItem2
import kotlin.LazyThreadSafetyMode

class AppMenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ForegroundLinearLayout(context, attrs, defStyle) {

    /**
     * Resolved once on first use; the unsynchronized lazy relies on access from the UI thread.
     */
    private val itemIconTint by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getColorStateList(context, R.color.menu_item_icon_tint)
    }

    private val iconSize by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimensionPixelSize(R.dimen.app_menu_item_icon_size)
    }

    /**
     * A transparent placeholder sized like a real icon, so rows without icons keep the same text
     * indent.
     */
    private val emptyIconDrawable by lazy(LazyThreadSafetyMode.NONE) {
        ColorDrawable(Color.TRANSPARENT).apply {
            setImageBounds(this)
        }
    }

    private val textView: CheckedTextView

    var currentMenuItem: MenuItem2? = null
    private var checkable = false

    init {
        LayoutInflater.from(context).inflate(R.layout.app_menu_item, this, true)
        textView = findViewById(R.id.purple_appmenu_item_text)
        applyEmptyIcon()
    }

    fun applyEmptyIcon() {
        TextViewCompat.setCompoundDrawablesRelative(
            textView,
            emptyIconDrawable, null, null, null
        )
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so the checked state can be merged into the returned array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (checkable && textView.isChecked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    fun setCheckable(value: Boolean) {
        refreshDrawableState()
        checkable = value
    }

    fun setChecked(value: Boolean) {
        refreshDrawableState()
        textView.isChecked = value
    }

    fun setText(text: String?) {
        textView.text = text
    }

    fun setText(@StringRes textRes: Int) {
        textView.setText(textRes)
    }

    fun setIcon(@DrawableRes iconRes: Int) {
        // If the lookup yields null, the current icon stays as it is.
        ContextCompat.getDrawable(context, iconRes)?.let {
            setIcon(it)
        }
    }

    private fun setImageBounds(drawable: Drawable) {
        // Drawables do not respect the XML layout width/height
        // setting the size of the icon
        val iconSize = iconSize
        drawable.setBounds(0, 0, iconSize, iconSize)
    }

    fun setIcon(icon: Drawable) {
        // Wrapping and mutating lets this row's tint apply without changing the shared state of
        // other drawables from the same resource.
        val wrappedDrawable = DrawableCompat.wrap(icon).mutate()
        DrawableCompat.setTintList(wrappedDrawable, itemIconTint)
        setImageBounds(wrappedDrawable)

        refreshDrawableState()
        TextViewCompat.setCompoundDrawablesRelative(
            textView,
            wrappedDrawable,
            null,
            null,
            null
        )
    }

    companion object {

        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
