package drawables

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tinting of drawables with colours of the theme.
 */
object Drawables {

    /** [drawable] tinted with the colour of the theme attribute [attr]; unchanged if the theme has none. */
    fun tint(context: Context?, drawable: Drawable?, @AttrRes attr: Int): Drawable? {
        val value = TypedValue()
        if (context == null || drawable == null || !context.theme.resolveAttribute(attr, value, true) ||
            value.type < TypedValue.TYPE_FIRST_COLOR_INT || value.type > TypedValue.TYPE_LAST_COLOR_INT
        ) {
            return drawable
        }
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, value.data)
        return wrapped
    }
}
