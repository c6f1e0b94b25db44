/*
 * Runs the startup screen: it either hands a deep link straight to the kiosk screen when the task
 * already exists, or checks permissions, initializes the app and branches on the resulting status
 * code. On an OK status it updates app resources, shows the consent screen and finally starts the
 * kiosk activity. Dialog fragments report back through onDialogFragmentDismiss, and the system
 * permission prompt and the Play update flow report back through request codes 1 and 2. Retries
 * call the initialization manager again after a one-second delay. pendingPermissionException
 * survives recreation through the saved instance state.
 */
package com.raltalor.purple.android.app.purple.splash

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import com.raltalor.purple.android.app.consent.ConsentManagementPlatform
import com.raltalor.purple.android.app.consent.ConsentState
import com.raltalor.purple.android.app.exceptions.PermissionException
import com.raltalor.purple.android.app.purple.ActivityInjector
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode
import com.raltalor.purple.android.app.purple.status.AppStatusManager
import com.raltalor.purple.android.app.purple.status.AppStatusResponse
import com.raltalor.purple.android.app.purple.status.ForbiddenStatusFragment
import com.raltalor.purple.android.app.purple.status.StatusFragment
import com.raltalor.purple.android.app.purple.status.UpdateRequiredFragment
import com.raltalor.purple.android.core.initialization.AppInitializationManager
import com.raltalor.purple.android.ui.DialogFragmentListener
import com.raltalor.purple.android.ui.transition.TransitionHelper
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import mu.KLogging

/**
 * Implements DialogFragmentListener so that the startup, permission, status and forbidden dialogs
 * all route their dismissal through onDialogFragmentDismiss.
 */
class SplashActivity : PurpleBaseActivity(), DialogFragmentListener {

    /**
     * Set in onCreate after setContentView, so it stays null when onCreate returns early.
     */
    internal var progressBar: ProgressBar? = null

    @Inject
    lateinit var appStatusManager: AppStatusManager

    @Inject
    lateinit var consentManagementPlatform: ConsentManagementPlatform

    @Inject
    lateinit var appInitializationManager: AppInitializationManager

    /**
     * Lazy, so the Play update manager is only created on first access through appUpdateManager,
     * for example in onResume or in the update-required branch.
     */
    private val appUpdateManagerLazy = lazy { AppUpdateManagerFactory.create(this) }

    /**
     * Restored in onCreate and written back in onSaveInstanceState; onRequestPermissionsResult
     * reads its isRequired flag when the permission is not granted.
     */
    internal var pendingPermissionException: PermissionException? = null

    /**
     * If no manual update is required, or the showPermissionPrompt resource is true,
     * initialization starts at once. Only when a manual update is required and that resource is
     * false does the startup dialog come first, and its dismissal then starts initialization.
     */
    internal suspend fun prepareForLaunch() {
        if (appConfigurationManager.isManualUpdateRequired().not() || resources.getBoolean(R.bool.showPermissionPrompt)) {
            initializeApp()
        } else {
            showStartupDialog()
        }
    }

    private fun showStartupDialog() {
        val fragmentTag = StartupDialogFragment.TAG
        // The tag lookup prevents a second startup dialog from being added if this path runs again
        // while one is already showing.
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment == null) {
            val startupDialogFragment = StartupDialogFragment.newInstance()
            // Not cancelable, so the only way on is the dismissal callback that starts
            // initialization.
            startupDialogFragment.isCancelable = false
            startupDialogFragment.show(supportFragmentManager, fragmentTag)
        }
    }

    internal fun showPermissionFragment() {
        // Its dismissal triggers the system permission request with request code 1.
        val permissionFragment = SplashFragmentFactory.newPermissionFragment()
        permissionFragment.isCancelable = false
        permissionFragment.show(supportFragmentManager, SplashFragmentFactory.PERMISSION_TAG)
    }

    internal fun showStatusFragment(appStatusResponse: AppStatusResponse) {
        val fragmentTag = StatusFragment.TAG
        // Skips showing when a status dialog with this tag is already attached.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            val statusFragment = StatusFragment.newInstance(appStatusResponse)
            statusFragment.isCancelable = false
            statusFragment.show(supportFragmentManager, fragmentTag)
        }
    }

    private fun showUpdateRequiredFragment(appStatusResponse: AppStatusResponse) {
        val updateRequiredFragment = UpdateRequiredFragment.newInstance(appStatusResponse.updateInfo)
        updateRequiredFragment.isCancelable = false
        updateRequiredFragment.show(supportFragmentManager, UpdateRequiredFragment.TAG)
    }

    /**
     * Launched on GlobalScope, so the one-second wait and the initialize call are not tied to this
     * activity's lifecycle.
     */
    private fun retryInitialization() {
        GlobalScope.launch {
            delay(1000)
            appInitializationManager.initialize()
        }
    }

    override fun onDialogFragmentDismiss(fragment: DialogFragment, resultCode: Int) {
        when {
            fragment is StartupDialogFragment -> {
                // Waits until the lifecycle is at least CREATED before collecting initialization
                // states.
                lifecycleScope.launchWhenCreated {
                    initializeApp()
                }
            }
            fragment is PermissionFragment -> {
                val pendingPermissionException = fragment.permissionException
                // request code 1: required permission request
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(pendingPermissionException.permission),
                    1
                )
            }
            (fragment is StatusFragment || fragment is ForbiddenStatusFragment) -> {
                // Result code 1 from the status or forbidden dialog means retry; any other code
                // leaves the screen as it is.
                if (resultCode == 1) {
                    retryInitialization()
                }
            }
        }
    }

    override fun setComponent(component: ActivityInjector) {
        component.x(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Not being the task root means the app's task is already running. A deep link extra is
        // forwarded to the kiosk with the extra's string parsed as the intent data, and the splash
        // finishes in both cases.
        if (isTaskRoot.not()) {
            val data = intent?.hasExtra(INTENT_EXTRA_DEEP_LINK)
            if (data == true) {
                a().debug("App already running but a new deep link was provided, opening kiosk activity with deep link")
                val kioskIntent = createKioskIntent().apply {
                    putExtras(intent)
                    this.data = Uri.parse(intent.getStringExtra(INTENT_EXTRA_DEEP_LINK))
                }
                TransitionHelper.start(this, kioskIntent)
            } else {
                a().debug("App already running and not deep link provided, skipping splash")
            }
            finish()
            return
        }

        // When resolveOrientationLock reports true, the rest of setup is skipped.
        if (resolveOrientationLock()) {
            return
        }

        setContentView(R.layout.splash)

        progressBar = findViewById(R.id.progress_bar)
        // Restores the exception saved by onSaveInstanceState, which may be null.
        if (savedInstanceState?.containsKey(KEY_PENDING_PERMISSION_EXCEPTION) == true) {
            pendingPermissionException = savedInstanceState.getSerializable(KEY_PENDING_PERMISSION_EXCEPTION) as PermissionException?
        }

        shouldSkipLifecycle(savedInstanceState)

        // Missing permissions show the permission dialog; otherwise the launch goes ahead through
        // prepareForLaunch.
        lifecycleScope.launchWhenCreated {
            if (appConfigurationManager.hasRequiredPermissions()) {
                prepareForLaunch()
            } else {
                showPermissionFragment()
            }
        }
    }

    /**
     * Suspends for as long as the initialization state flow emits, and hands each state to a
     * StatusCollector built with this activity.
     */
    internal suspend fun initializeApp() {
        appInitializationManager.initializationState().collect(StatusCollector(this))
    }

    /**
     * OK awaits the resource update before showing consent, so the kiosk starts only after the
     * update finishes. FORBIDDEN shows a tag-guarded dialog. OFFLINE, LOCALE_CHANGED and UNKNOWN
     * show the status dialog, and any other code does nothing.
     */
    internal suspend fun checkAppStatusResponse(response: AppStatusResponse) {
        when (response.code) {
            AppGuardResponseCode.OK -> {
                updateAppResources()
                showConsent()
            }
            AppGuardResponseCode.FORBIDDEN -> {
                val fragmentTag = ForbiddenStatusFragment.TAG
                val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
                if (fragment == null) {
                    val forbiddenStatusFragment = ForbiddenStatusFragment.newInstance()
                    forbiddenStatusFragment.isCancelable = false
                    forbiddenStatusFragment.show(supportFragmentManager, fragmentTag)
                }
            }
            AppGuardResponseCode.UPDATE_REQUIRED -> {
                // A manual update shows the update-required dialog once. Otherwise Play is asked
                // for update info: UPDATE_AVAILABLE or DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                // starts the immediate flow, while any other availability or any exception falls
                // back to the dialog.
                if (appConfigurationManager.isManualUpdateRequired()) {
                    val updateRequiredFragment = supportFragmentManager.findFragmentByTag(UpdateRequiredFragment.TAG)
                    if (updateRequiredFragment == null) {
                        showUpdateRequiredFragment(response)
                    }
                } else {
                    a().a(UpdateRequiredLog)
                    try {
                        val updateInfo = appUpdateManager.requestAppUpdateInfo()

                        val hasUpdateAvailable =
                            updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
                                updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS

                        if (hasUpdateAvailable.not()) {
                            a().a(NoUpdateAvailableLog)
                            showUpdateRequiredFragment(response)
                        } else {
                            startAppUpdate(updateInfo)
                        }
                    } catch (exception: Exception) {
                        a().a(PlayUpdateRequestErrorLog(exception))
                        showUpdateRequiredFragment(response)
                    }
                }
            }
            AppGuardResponseCode.OFFLINE,
            AppGuardResponseCode.LOCALE_CHANGED,
            AppGuardResponseCode.UNKNOWN -> showStatusFragment(response)
            else -> Unit
        }
    }

    internal val appUpdateManager: AppUpdateManager
        get() {
            return appUpdateManagerLazy.value
        }

    /**
     * Collects consent states until the flow ends. Displayed replaces the container's content with
     * the state's full-size view, and Hidden hides and clears it. Dismissed and Accepted both
     * start the kiosk, and any other state throws.
     */
    internal suspend fun showConsent() {
        consentManagementPlatform.showConsentScreen()
            .collect { state ->
                when (state) {
                    is ConsentState.Displayed -> {
                        findViewById<ViewGroup>(R.id.consentContainer).let {
                            it.removeAllViews()
                            it.addView(state.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            it.visibility = View.VISIBLE
                        }
                    }
                    is ConsentState.Hidden -> {
                        findViewById<ViewGroup>(R.id.consentContainer).let {
                            it.visibility = View.GONE
                            it.removeAllViews()
                        }
                    }
                    is ConsentState.Dismissed -> startKiosk()
                    is ConsentState.Accepted -> startKiosk()
                    else -> throw IllegalStateException("Unknown state")
                }
            }
    }

    internal suspend fun updateAppResources() {
        // await throws if the update fails, so the exception reaches checkAppStatusResponse and
        // consent is not shown.
        appResourcesManager.update(false).await()
    }

    internal fun startKiosk() {
        a().debug("startKiosk")
        // Guards against a second kiosk launch once this activity is already finishing, for
        // example when startKiosk is called again after an earlier call has already finished it.
        if (isFinishing) {
            return
        }
        val newIntent = createKioskIntent()

        val oldIntent: Intent? = intent
        if (oldIntent != null) {
            // Data and extras are copied first, and then a deep link extra overrides the data: an
            // intent with data A and a deep_link extra of B gives the kiosk data B.
            newIntent.data = oldIntent.data
            newIntent.putExtras(oldIntent)

            if (oldIntent.hasExtra(INTENT_EXTRA_DEEP_LINK)) {
                newIntent.data = Uri.parse(oldIntent.getStringExtra(INTENT_EXTRA_DEEP_LINK))
            }
        }

        TransitionHelper.start(this, newIntent)
        finish()
    }

    internal fun startAppUpdate(appUpdateInfo: AppUpdateInfo) {
        // An immediate update; its result comes back to onActivityResult with request code 2.
        val appUpdateOptions = AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)
        // request code 2: Play update flow
        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, this, appUpdateOptions, 2)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A granted first permission retries initialization. A denial also retries when the
        // pending exception is marked required, and otherwise the activity finishes.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                retryInitialization()
            } else if (pendingPermissionException?.isRequired == true) {
                retryInitialization()
            } else {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        a().a(ActivityResultLog(requestCode, resultCode))
        if (requestCode == 2) {
            // RESULT_OK needs no action here; any other result of the update flow retries
            // initialization.
            if (resultCode != Activity.RESULT_OK) {
                a().a(UpdateCancelledLog)
                retryInitialization()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes an immediate update that Play reports as already in progress, for example after
        // the user returns to the app. Errors are caught so that onResume never fails on this
        // check.
        lifecycleScope.launch {
            try {
                val updateInfo = appUpdateManager.requestAppUpdateInfo()
                if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    startAppUpdate(updateInfo)
                }
            } catch (e: Exception) {
                a().a(PlayUpdateCheckErrorLog(e))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored even when null; onCreate's containsKey check then restores null.
        outState.putSerializable(KEY_PENDING_PERMISSION_EXCEPTION, pendingPermissionException)
    }

    /**
     * Used for both kiosk launch paths, the deep-link handoff in onCreate and startKiosk.
     */
    protected fun createKioskIntent(): Intent {
        return PurpleKioskActivity.createStartIntent(this)
    }

    companion object : KLogging() {

        private const val KEY_PENDING_PERMISSION_EXCEPTION = "PENDING_PERMISSION_EXCEPTION"

        private const val INTENT_EXTRA_DEEP_LINK = "deep_link"
    }
}
