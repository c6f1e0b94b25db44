package screens

import com.raltalor.purple.android.tracking.BaseTrackingEvent
import views.ViewEvent

/**
 * Base of the reader's screens tracked with `TrackingManager.trackScreen`.
 */
abstract class ScreenEvent(screenKey: String, parameters: Map<String, String> = emptyMap()) :
    BaseTrackingEvent(screenKey), ViewEvent {
    init {
        parameters.forEach { addParameter(it.key, it.value) }
    }
}
