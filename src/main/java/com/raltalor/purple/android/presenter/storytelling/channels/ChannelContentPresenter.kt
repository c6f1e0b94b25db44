/*
 * Configures the storytelling presenter for channels: it reports a fixed tag, runs in article mode
 * and adds its own entry to the version info. getVersionInfo copies the superclass map before
 * adding to it, so the map returned by the superclass is left unchanged.
 */
package com.raltalor.purple.android.presenter.storytelling.channels

import android.app.Application

import com.raltalor.purple.android.R

import com.raltalor.purple.android.presenter.storytelling.PresenterMode
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter
import mu.KLogging

class ChannelContentPresenter(application: Application) :
    StorytellingContentPresenter(application) {

    private val presenterTag = "ChannelContentPresenter"
    private val presenterMode = PresenterMode.ARTICLES

    override fun getPresenterTag(): String {
        return presenterTag
    }

    override fun getPresenterMode(): PresenterMode {
        return presenterMode
    }

    companion object : KLogging()

    override fun getVersionInfo(): Map<String, String> {
        val base = HashMap(super.getVersionInfo())
        val presenter = application.getString(R.string.channel_presenter_version)
        val version = application.getString(R.string.channel_presenter_scm_version)
        /**
         * For example, resource values "2.1" and "abc123" give "2.1 (abc123)".
         */
        val label = String.format("%s (%s)", presenter, version)
        base["Presenter (Channels)"] = label
        return base
    }
}
