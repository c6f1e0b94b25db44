/*
 * Holds the menu logo inside an inset-aware frame and lets callers size the frame, place the logo
 * and swap its drawable. logoView is bound in onFinishInflate, so the other methods need the
 * layout inflated with an img_logo child first.
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.commons.view.DynamicImageView
import kotlin.math.max
import mu.KLogging

/**
 * A container displaying the app menu logo in a [DynamicImageView].
 */
class AppMenuImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ScrimInsetsFrameLayout(context, attrs, defStyle) {

    lateinit var logoView: DynamicImageView

    override fun onFinishInflate() {
        super.onFinishInflate()
        logoView = findViewById(R.id.img_logo)
    }

    fun setLogoMargins(left: Int, top: Int, right: Int, bottom: Int) {
        // Top and bottom become this container's padding, keeping its side padding, while left and
        // right become the logo's horizontal margins.
        setPadding(paddingLeft, top, paddingRight, bottom)
        val layoutParams = logoView.layoutParams as FrameLayout.LayoutParams
        with(layoutParams) {
            leftMargin = left
            rightMargin = right
        }
        // Assigning the params back makes the logo request a layout with the new margins.
        logoView.layoutParams = layoutParams
    }

    fun setImageHeight(iconHeight: Int) {
        layoutParams = layoutParams.apply {
            // Negative heights are clamped, so -5 gives 0.
            height = max(0, iconHeight)
        }
    }

    fun setImage(logoDrawable: Drawable) {
        logoView.setImageDrawable(logoDrawable)
    }

    fun clearImage() {
        logoView.setImageDrawable(null)
    }

    companion object : KLogging()
}
