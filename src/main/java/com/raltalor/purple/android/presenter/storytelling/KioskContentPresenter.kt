/*
 * Marks the kiosk's storytelling presenter with a fixed tag equal to the class name and runs it in
 * ISSUES mode; everything else comes from StorytellingContentPresenter.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.app.Application

/**
 * The storytelling presenter of the kiosk's issues (see [ContentLoaderFragment]).
 */
class KioskContentPresenter(application: Application) : StorytellingContentPresenter(application) {

    override fun getPresenterTag(): String = PRESENTER_TAG

    override fun getPresenterMode(): PresenterMode = PresenterMode.ISSUES

    companion object {
        const val PRESENTER_TAG = "KioskContentPresenter"
    }
}
