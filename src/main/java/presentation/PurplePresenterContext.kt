/*
 * Reader's presenter context built by constructor injection. The content presenter, tracking
 * manager and state store are passed through unchanged, and the configuration reads the preview's
 * two more-info URLs from string resources.
 */
package presentation

import android.app.Application
import com.raltalor.purple.android.R
import com.raltalor.purple.android.presenter.ContentPresenter
import com.raltalor.purple.android.tracking.TrackingManager
import javax.inject.Inject
import presenter.PresenterContext

/**
 * The [PresenterContext] of the content opened in the reader.
 */
class PurplePresenterContext @Inject constructor(
    application: Application,
    override val contentPresenter: ContentPresenter,
    override val trackingManager: TrackingManager,
    override val stateStore: StorytellingStateStore,
) : PresenterContext {

    /**
     * Both URLs are read once, when this object is built, and are not read again afterwards.
     */
    override val configuration: PresenterContext.Configuration = object : PresenterContext.Configuration {
        override val infoUrl: String = application.getString(R.string.presenter_preview_info_url)
        override val purchasedInfoUrl: String = application.getString(R.string.presenter_preview_purchased_info_url)
    }
}
