/*
 * Holds a content id and name, and adapts collaborators for a content page: the key is recomputed
 * from the id on each read, the Purple context and bundle loader are returned unchanged but typed
 * as their general interfaces, and presenters are looked up by name.
 */
package app.issue.pager

import com.raltalor.purple.android.presenter.ContentPresenter
import content.ContentBundleLoader
import content.PurpleContentBundleLoader
import issues.contentIdToContentKey
import presentation.PurplePresenterContext
import presenter.PresenterContext
import presenter.PresenterManager

class ContentPresenterConfig(val contentId: String, val contentName: String) {
    val contentKey: String
        get() = contentId.contentIdToContentKey()

    fun asPresenterContext(purplePresenterContext: PurplePresenterContext): PresenterContext {
        return purplePresenterContext
    }

    fun asContentBundleLoader(purpleContentBundleLoader: PurpleContentBundleLoader): ContentBundleLoader {
        return purpleContentBundleLoader
    }

    fun getPresenter(
        name: String,
        presenterManager: PresenterManager,
    ): ContentPresenter {
        // Throws IllegalStateException when the manager returns null for that name, so callers get
        // a presenter or a failure.
        return checkNotNull(presenterManager.getPresenter(name))
    }

}
