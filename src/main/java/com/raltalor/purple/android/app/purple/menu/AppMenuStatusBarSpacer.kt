/*
 * Sizes a view to the system status bar height, read from the platform dimension resource or
 * computed from a default dp value when that lookup fails.
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes

/**
 * A custom View whose height always matches the height of the status bar.
 */
class AppMenuStatusBarSpacer
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    // This is recomputed on every read, so each measure pass repeats the resource lookup.
    private val statusBarHeight: Int
        get() {
            val result: Int
            val STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height"
            val RES_TYPE_DIMEN = "dimen"
            val ANDROID_RES_PACKAGE = "android"

            val resources = context.resources
            val resourceId = resources.getIdentifier(STATUS_BAR_HEIGHT_RES_NAME, RES_TYPE_DIMEN, ANDROID_RES_PACKAGE)
            // getIdentifier returns 0 when no such resource exists.
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            } else {
                val defaultHeightDp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    24.toFloat() else 25.toFloat()
                val defaultHeightPx = defaultHeightDp * resources.displayMetrics.density
                // Rounds up, so 25dp at density 1.5 gives 37.5 and then 38 px.
                result = Math.ceil(defaultHeightPx.toDouble()).toFloat().toInt()
            }
            return result
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width keeps the parent's spec, while height is forced exactly to the status bar value.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY)
        )
    }

    fun hide() {
        // GONE frees the spacer's height in layout, whereas INVISIBLE would keep it.
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }
}
