package com.raltalor.purple.android.presenter

import com.raltalor.purple.android.presenter.storytelling.PresenterMode
import de.psdev.licensesdialog.model.Notice

/**
 * A pluggable content presenter: presents the contents (issues or articles) opened in the app.
 * The presenters are registered by name in the [presenter.PresenterManager].
 */
interface ContentPresenter {

    /** The name under which the presenter is registered. */
    fun getPresenterTag(): String

    /** Whether the presenter shows issues or articles. */
    fun getPresenterMode(): PresenterMode

    /** The versions of the presenter and its parts, keyed by label. */
    fun getVersionInfo(): Map<String, String>

    /** The open source notices of the presenter, loaded by [init]. */
    val notices: List<Notice>

    /** Starts the presenter module. */
    suspend fun init()
}
