package layout

import fullscreen.DefaultFullscreenLayout
import fullscreen.FillInsideLayout
import fullscreen.FillToWidthLayout
import fullscreen.FullscreenLayoutStrategy

/**
 * The fullscreen layout strategy named by the app's configuration (`fillToWidth`, `fillInside`); the default one
 * for other names.
 */
object FullscreenLayoutStrategyFactory {
    fun create(name: String): FullscreenLayoutStrategy = when (name) {
        "fillToWidth" -> FillToWidthLayout()
        "fillInside" -> FillInsideLayout()
        else -> DefaultFullscreenLayout()
    }
}
