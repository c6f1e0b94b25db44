package styling

import android.text.Spannable
import android.text.style.StyleSpan

/**
 * Applies text attributes to spannable texts.
 */
object AttributeConfig {

    /** Sets the [android.graphics.Typeface] style (e.g. `Typeface.BOLD`) on the whole [text]. */
    fun applyStyle(text: Spannable, style: Int) {
        text.setSpan(StyleSpan(style), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
