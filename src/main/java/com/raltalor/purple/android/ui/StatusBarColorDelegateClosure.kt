package com.raltalor.purple.android.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.raltalor.purple.android.commons.utils.ActivityUtils

class StatusBarColorDelegateClosure(
    private val activity: ComponentActivity
) : DefaultLifecycleObserver {
    // Applies a status bar color of 0 each time the owner starts.
    override fun onStart(owner: LifecycleOwner) {
        ActivityUtils.applyStatusBarColor(activity, 0)
    }
}
