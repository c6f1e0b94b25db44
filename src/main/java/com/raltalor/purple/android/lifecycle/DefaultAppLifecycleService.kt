/*
 * Mirrors the process lifecycle into a state flow that starts as BACKGROUND, turns FOREGROUND when
 * the process starts and goes back to BACKGROUND when it stops.
 */
package com.raltalor.purple.android.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * [AppLifecycleService] on the process lifecycle.
 */
@Singleton
class DefaultAppLifecycleService @Inject constructor() : AppLifecycleService, DefaultLifecycleObserver {

    override val lifecycleState: StateFlow<LifecycleState> = MutableStateFlow(LifecycleState.BACKGROUND)

    init {
        // Adding the observer replays the events up to the current state, so an app that has
        // already started turns FOREGROUND at once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        (lifecycleState as MutableStateFlow).value = LifecycleState.FOREGROUND
    }

    override fun onStop(owner: LifecycleOwner) {
        (lifecycleState as MutableStateFlow).value = LifecycleState.BACKGROUND
    }
}
