package color

import android.graphics.Color

/**
 * This color with its brightness (HSV value) multiplied by [factor], e.g. `0.8f` for 20% darker.
 */
fun Int.darken(factor: Float): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(this, hsv)
    hsv[2] *= factor
    return Color.HSVToColor(Color.alpha(this), hsv)
}
