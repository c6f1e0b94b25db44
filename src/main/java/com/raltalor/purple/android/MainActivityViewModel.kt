package com.raltalor.purple.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import mu.KLogging

/**
 * State of [MainActivity] across its screens: whether the start (splash, onboarding) is over and the home screen is
 * shown, and the answer to the push permission request.
 */
class MainActivityViewModel(private val storeOwner: ViewModelStoreOwner) : ViewModel() {

    companion object : KLogging()

    private val homeOpened = MutableStateFlow(false)

    private val pushPermissionResults = Channel<Boolean>(Channel.CONFLATED)

    /** Whether the home screen is shown. */
    val state: StateFlow<Boolean> = homeOpened

    /** Waits until the start of the app is over: the home screen is shown (after the splash, or after the login). */
    suspend fun initialize() {
        homeOpened.first { it }
    }

    /** Waits for the answer to the push permission request: whether it was granted. */
    suspend fun requestPushPermission(): Boolean = pushPermissionResults.receive()

    fun onPushPermissionResult(granted: Boolean) {
        logger.info { "Push permission granted: $granted" }
        pushPermissionResults.trySend(granted)
    }

    fun onSplashFinished() {
        logger.debug { "Splash finished" }
    }

    fun onOnboardingSkipped() {
        logger.debug { "Onboarding skipped" }
    }

    fun onOpeningHome() {
        homeOpened.value = false
    }

    fun onHomeOpened() {
        homeOpened.value = true
    }
}

/**
 * Creates the [MainActivityViewModel] of an activity.
 */
interface MainActivityViewModelCreator {
    fun createViewModel(storeOwner: ViewModelStoreOwner): MainActivityViewModel
}

/**
 * A [ViewModelProvider.Factory] of the view model that [create] makes.
 */
fun <T : ViewModel> createViewModelFactory(create: () -> T): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>, extras: CreationExtras): VM = create() as VM
    }
