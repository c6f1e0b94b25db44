package com.raltalor.purple.android.ui

import android.app.Activity
import android.webkit.CookieManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import javax.inject.Inject

/**
 * Keeps the state of the activity's web views: writes their cookies (e.g. a login session) to storage each time the
 * activity goes to the background.
 */
class WebViewLifecycleManager @Inject constructor(activity: Activity) : DefaultLifecycleObserver {

    init {
        (activity as LifecycleOwner).lifecycle.addObserver(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        CookieManager.getInstance().flush()
    }
}
