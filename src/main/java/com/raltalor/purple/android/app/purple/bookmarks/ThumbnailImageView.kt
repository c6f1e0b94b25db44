package com.raltalor.purple.android.app.purple.bookmarks

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * This is an image view which will force the drawable to take the available width but respect the
 * aspect ratio of the image.
 */
class ThumbnailImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        drawable?.let {
            val matrix = imageMatrix
            matrix.reset()
            val scale = (r - l) / it.intrinsicWidth.toFloat()
            matrix.postScale(scale, scale, 0f, 0f)
            imageMatrix = matrix
            invalidate()
        }
        return super.setFrame(l, t, r, b)
    }
}
