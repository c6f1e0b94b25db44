/*
 * Runs the app's main screen. onCreate injects dependencies from the application component before
 * calling the superclass, then registers the push-permission launcher. A created-scope coroutine
 * then initializes the view model, optionally registers for pushes, checks the storage choice and
 * resolves a deep link, in that order. New intents repeat the initialization and the deep-link
 * step. While the activity is started, error events are shown as dialogs, and a flow combining
 * view-model state with rating events drives the rating prompt.
 */
package com.raltalor.purple.android

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.PurpleAppActionUrlHandler
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.installreferrer.InstallReferrerService
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.lifecycle.lifecycleLaunchOnNewIntent
import com.raltalor.purple.android.lifecycle.lifecycleLaunchWhenCreated
import com.raltalor.purple.android.lifecycle.lifecycleLaunchWhenStarted
import com.raltalor.purple.android.push.PushManager
import com.raltalor.purple.android.rating.RatingManager
import com.raltalor.purple.android.tracking.AppLifeCycleManager
import com.raltalor.purple.android.tracking.UserInteractionManager
import com.raltalor.purple.android.ui.PurpleAppMenuBaseActivity
import com.raltalor.purple.android.ui.WebViewLifecycleManager
import com.raltalor.purple.android.ui.getFirebaseDeepLink
import dialogs.ErrorDialogs
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import errordialog.ErrorFragment
import errorreporting.ErrorReporter
import firebase.FirebaseService
import javax.inject.Inject
import kioskconfig.KioskConfigurationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import navigation.MainGraphDirections
import app.navigation.NavigationDirections
import persistence.PersistentDataService
import settings.PrefKeys

/**
 * Main activity of our app.
 */
class MainActivity :
    PurpleAppMenuBaseActivity(),
    HasPurpleActivityComponent,
    ActivityTitleHost,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Inject
    lateinit var userInteractionManager: UserInteractionManager

    @Inject
    lateinit var appLifecycleManager: AppLifeCycleManager

    @Inject
    lateinit var webViewLifecycleManager: WebViewLifecycleManager

    /**
     * Assigned in injectDependencies, which onCreate runs before the superclass call, so it must
     * not be read earlier.
     */
    lateinit override var purpleActivityComponent: ActivityComponent

    /**
     * Registered in onCreate and launched from registerForPushes; the permission result reaches
     * the view model through the registration callback.
     */
    private lateinit var pushPermissionRequest: ActivityResultLauncher<String>

    @Inject
    lateinit var purpleAppActionUrlHandler: PurpleAppActionUrlHandler

    @Inject
    lateinit var navigationActionUrlHandler: NavigationActionUrlHandler

    @Inject
    lateinit var entitlementActionUrlHandler: EntitlementActionUrlHandler

    @Inject
    lateinit var dispatcherProvider: DispatcherProvider

    @Inject
    lateinit var mainActivityViewModelFactory: MainActivityViewModelCreator

    /**
     * The factory lambda reads the injected creator when the view model is first accessed, so the
     * first access must come after injectDependencies.
     */
    private val viewModel by viewModels<MainActivityViewModel> { createViewModelFactory { mainActivityViewModelFactory.createViewModel(this@MainActivity) } }

    @Inject
    lateinit var issueContentManager: IssueContentManager

    @Inject
    lateinit var entitlementManager: EntitlementManager

    @Inject
    lateinit var kioskConfigurationManager: KioskConfigurationManager

    @Inject
    lateinit var settingsManager: SettingsStore

    @Inject
    lateinit var errorReporter: ErrorReporter

    @Inject
    lateinit var installReferrerService: InstallReferrerService

    @Inject
    lateinit var persistentDataService: PersistentDataService

    @Inject
    lateinit var firebaseService: FirebaseService

    @Inject
    lateinit var ratingManager: RatingManager

    @Inject
    lateinit var pushManager: PushManager

    /**
     * Each collected event is logged, then shown as a dialog tagged "error_" plus the event's key.
     */
    private suspend fun checkForErrors() {
        errorReporter.errorEvents.collect {
            diagnostics.post { logErrorEvent(it) }
            ErrorDialogs.show(supportFragmentManager, "error_${it.key}") {
                ErrorFragment.newInstance(it)
            }
        }
    }

    /**
     * Tries to resolve a deep link and, if found, execute it.
     *
     * The deep link is taken from the first of these sources that provides one:
     *
     *  1. Extra 'deep_link' set in the intent.
     *  1. Firebase deep link.
     *  1. Install referrer, if it differs from the last one handled.
     *  1. Data of the intent.
     */
    private suspend fun handleDeepLinks(intent: Intent?) {
        // The referrer and Firebase lookups always run, even when a "deep_link" extra will
        // override them.
        try {
            val referrer = installReferrerService.getInstallReferrer()?.referrer
            val firebaseDeeplink = getFirebaseDeepLink(this@MainActivity, firebaseService)
            var data: Uri? = firebaseDeeplink
            // The extra replaces a Firebase link even when that link is non-null.
            if (intent?.hasExtra("deep_link") == true) {
                val url = intent.getStringExtra("deep_link")
                data = Uri.parse(url ?: "")
            } else if (data == null) {
                data = if (referrer != null) {
                    val savedReferrer = persistentDataService.getString("referrer_deeplink", null)
                    // Each referrer is consumed once. On first launch the saved value is null, so
                    // referrer "x" is stored and used. On the next launch it equals "x", so the
                    // intent data is used instead.
                    if (savedReferrer != referrer) {
                        // The referrer is persisted before it is handled, so a handling failure
                        // below does not cause it to be retried later.
                        persistentDataService.putString("referrer_deeplink", referrer)
                        Uri.parse(referrer)
                    } else {
                        intent?.data
                    }
                } else {
                    intent?.data
                }
            }
            // One Uri goes through diagnostics, then tracking, then the action-URL manager, in
            // that order.
            if (data != null) {
                diagnostics.send { logDeepLink(data) }
                trackingService.handleDeepLink(data)
                actionUrlManager.handleActionUrl(ActionUrl(data))
            }
        } catch (throwable: Exception) {
            diagnostics.post { logDeepLinkError(throwable) }
        }
        // Runs after the try/catch, so lifecycle observers are notified whether or not a deep link
        // was found or handled.
        appLifecycleManager.onAppLifeCycleChanged()
    }

    private fun injectDependencies() {
        purpleActivityComponent = (application as HasPurpleApplicationComponent)
            .applicationComponent
            .activityComponentBuilder()
            .activity(this)
            .build()
            .also { it.inject(this) }
    }

    private suspend fun checkExternalStorage() {
        // When the kiosk does not require external storage, no storage check or dialog happens.
        if (!kioskConfigurationManager.isExternalStorageRequired) {
            // do nothing
            return
        }

        val storageId = settingsManager.getString(PrefKeys.CHOOSE_STORAGE_DEFAULT, null)
        if (storageId != null) {
            // we know our storage, ensure that it is still valid
            val storage = issueContentManager.getStorage(storageId)
            // An unknown stored id and an invalid storage are treated alike: warn unless automatic
            // use is enabled.
            if (storage == null || !issueContentManager.isStorageValid(storage)) {
                // storage is not valid, so we need to handle it
                if (settingsManager.getBoolean(PrefKeys.CHOOSE_STORAGE_AUTOMATIC_USE, false)) {
                    // automatic use is set, no warning is shown
                } else {
                    // Dialogs are shown on the main dispatcher because this function runs inside a
                    // coroutine.
                    withContext(Dispatchers.Main) {
                        showStorageWarning()
                    }
                }
            }
        } else {
            // we do not have any storage yet, so we need to choose one
            val storages = issueContentManager.getStorages()
            if (storages.isEmpty()) {
                // This exception is not caught here, so it ends the onCreate coroutine before
                // handleDeepLinks runs.
                throw IllegalArgumentException("No storage paths available")
            }
            // After the empty check, this branch means exactly one storage, which is saved as the
            // default without asking.
            if (storages.size <= 1) {
                // only one storage available, so use it
                try {
                    settingsManager.putString(PrefKeys.CHOOSE_STORAGE_DEFAULT, storages.first().id)
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            } else {
                // we have more than one storage available, so we need to show a selection dialog
                withContext(Dispatchers.Main) {
                    showStorageSelection(storages)
                }
            }
        }
    }

    /**
     * launch does not wait for the user's answer. Registration continues only when the view
     * model's requestPushPermission returns true.
     */
    suspend fun registerForPushes() {
        // PUSH: request push permission
        pushPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
        if (!viewModel.requestPushPermission()) {
            return
        }
        pushManager.registerForPushes()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed first, before injection and before the superclass
        // onCreate.
        installSplashScreen()
        injectDependencies()
        super.onCreate(savedInstanceState)
        // Activity-result launchers must be registered before the activity is started, so
        // registration happens in onCreate.
        pushPermissionRequest = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { viewModel.onPushPermissionResult(it) }
        lifecycleLaunchWhenCreated {
            viewModel.initialize()
            // Push registration at startup happens only when the kiosk is both enabled and
            // restricted.
            if (kioskConfigurationManager.isKioskEnabled && kioskConfigurationManager.isKioskRestricted) {
                registerForPushes()
            }
            checkExternalStorage()
            handleDeepLinks(intent)
        }
        // combine waits until a true state and a rating event have each arrived. After that, every
        // new rating event, or any later true state, calls showRatingIfNeeded again.
        viewModel.state
            .filter { it }
            .combine(ratingManager.ratingEvents) { _, _ -> }
            .onEach {
                ratingManager.showRatingIfNeeded(this@MainActivity)
            }
            .launchIn(lifecycleScope)
        // Error dialogs are collected only in the started scope, where fragment transactions on
        // supportFragmentManager can be made.
        lifecycleLaunchWhenStarted {
            checkForErrors()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent != null) {
            // The new intent is passed in directly, so deep-link handling does not depend on
            // setIntent having already run.
            lifecycleLaunchOnNewIntent {
                viewModel.initialize()
                handleDeepLinks(intent)
            }
        }
        // Updates getIntent so later reads see the newest intent instead of the one that created
        // the activity.
        setIntent(intent)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Each touch or key interaction is forwarded so the interaction manager can track user
        // activity.
        userInteractionManager.onUserInteraction()
    }

    /**
     * Navigation is switched to the main dispatcher because callers may be on another dispatcher.
     * The result is always true.
     */
    override suspend fun openContent(params: OpenContentParams, urlLoordParams: Bundle): Boolean {
        withContext(dispatcherProvider.main) {
            navController.navigate(NavigationDirections.navigateToContent(params, urlLoordParams))
        }
        return true
    }

    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        // A preference without a key is reported as not handled.
        val key = pref.key ?: return false
        // Keys are compared with string resources. Only the settings and about headers navigate,
        // and any other key returns false.
        when (key) {
            getString(PrefKeys.SETTINGS_PREF_HEADER) -> {
                navController.navigate(MainGraphDirections.openSettingsScreen())
                return true
            }
            getString(PrefKeys.ABOUT_PREF_HEADER) -> {
                navController.navigate(MainGraphDirections.openAboutScreen())
                return true
            }
        }
        return false
    }

    companion object
}
