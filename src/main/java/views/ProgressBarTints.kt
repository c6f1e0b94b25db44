package views

import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Tints the progress (determinate and indeterminate) of this bar with the colour [colorRes].
 */
fun ProgressBar.applyTint(@ColorRes colorRes: Int) {
    val tint = ContextCompat.getColorStateList(context, colorRes)
    indeterminateTintList = tint
    progressTintList = tint
}
