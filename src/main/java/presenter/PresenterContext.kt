package presenter

import com.raltalor.purple.android.presenter.ContentPresenter
import com.raltalor.purple.android.tracking.TrackingManager

/**
 * What a presenter's screens need from the content presenter that shows them.
 */
interface PresenterContext {

    /** The presenter showing the content. */
    val contentPresenter: ContentPresenter

    /** The presenter's configuration. */
    val configuration: Configuration

    val trackingManager: TrackingManager

    /** The saved reading states of the contents. */
    val stateStore: StateStore

    /** The urls of the more-info pages of a preview: before and after the purchase. */
    interface Configuration {
        val infoUrl: String
        val purchasedInfoUrl: String
    }

    /** Keeps the reading state (storytelling state bytes) of each content. */
    interface StateStore {
        fun load(contentId: String): ByteArray?

        fun save(contentId: String, state: ByteArray)
    }
}
