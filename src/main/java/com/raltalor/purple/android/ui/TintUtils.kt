/*
 * Color and drawable helpers: two build a color with a new alpha and keep its red, green and blue,
 * and one tints a drawable with a color resource.
 */
package com.raltalor.purple.android.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import kotlin.math.roundToInt

object TintUtils {
    /**
     * The [color] with its alpha multiplied by [factor].
     */
    @ColorInt
    fun adjustAlpha(@ColorInt color: Int, factor: Float): Int {
        // Rounded and clamped: alpha 200 with factor 0.5 gives 100, and with factor 2 gives 255.
        val alpha = (Color.alpha(color) * factor).roundToInt().coerceIn(0, 255)
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * The [color] with the alpha [alpha] (0..1).
     */
    @ColorInt
    fun withAlpha(@ColorInt color: Int, alpha: Float): Int {
        // Example: 0.5 gives 127.5, rounded to 128; values outside 0..1 clamp to 0 or 255.
        return Color.argb((alpha * 255).roundToInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * A copy of [drawable] tinted with the color [colorRes] in [mode].
     */
    fun tintDrawable(context: Context, drawable: Drawable, @ColorRes colorRes: Int, mode: PorterDuff.Mode): Drawable {
        // mutate() gives the drawable its own state first, so other drawables loaded from the same
        // resource keep their colors.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes))
        DrawableCompat.setTintMode(wrapped, mode)
        return wrapped
    }
}
