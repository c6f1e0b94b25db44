package presenter

import android.app.Application
import com.raltalor.purple.android.presenter.ContentPresenter
import com.raltalor.purple.android.presenter.storytelling.KioskContentPresenter
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelContentPresenter
import javax.inject.Inject
import javax.inject.Singleton
import mu.KLogging

/**
 * The program's registry of content presenters: holds the presenter modules by name and starts them.
 */
@Singleton
class PresenterManager @Inject constructor(application: Application) {

    /** The registered presenters; the first one is the default. */
    val presenters: List<ContentPresenter> = listOf(
        KioskContentPresenter(application),
        ChannelContentPresenter(application),
    )

    /** The presenter last asked for to present content (the default one until then). */
    var currentPresenter: ContentPresenter? = presenters.firstOrNull()
        private set

    /** Starts the presenter modules (loads their notices). */
    suspend fun init() {
        presenters.forEach { presenter ->
            presenter.init()
            logger.info { "Presenter module '${presenter.getPresenterTag()}' started" }
        }
    }

    /** The presenter registered under [name], which becomes the current one; `null` if there is none. */
    fun getPresenter(name: String): ContentPresenter? {
        val presenter = presenters.firstOrNull { it.getPresenterTag() == name }
        if (presenter == null) {
            logger.warn { "No content presenter named '$name'" }
        } else {
            currentPresenter = presenter
        }
        return presenter
    }

    companion object : KLogging()
}
