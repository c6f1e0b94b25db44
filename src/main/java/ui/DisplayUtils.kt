package ui

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import com.raltalor.purple.android.ui.DeviceUtils
import kotlin.math.roundToInt

/**
 * Display measures for the reader's popups and toasts.
 */
object DisplayUtils {

    fun isTablet(context: Context?): Boolean = DeviceUtils.isTablet(context)

    /** [dp] density independent pixels in pixels of the display of [context]. */
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()

    /** Whether the action bar of [activity] is shown. */
    fun isActionBarShown(activity: Activity?): Boolean =
        (activity as? AppCompatActivity)?.supportActionBar?.isShowing == true
}
