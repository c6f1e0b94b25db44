package com.raltalor.purple.android

import androidx.appcompat.app.AppCompatActivity

/**
 * Presents the action URLs of [activity].
 */
class ActionUrlPresenter(private val activity: AppCompatActivity)
