/*
 * Runs the splash screen's startup sequence as a chain of suspend steps. The chain goes through a
 * device check, optional notice and warning dialogs for snapshot and test builds, and then
 * collection of the initialization status. Dialog results return through onDialogResult, which
 * resumes the chain at the next step. An app guard response is dispatched by its code to one of
 * four paths: resource sync and consent, an error dialog, the update path, or an app status
 * navigation. Once consent completes or fails, continueToApp chooses onboarding, entitlement login
 * or home, and reports each stage to the activity-scoped view model.
 */
package com.raltalor.purple.android.ui.splash

import android.content.IntentSender
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.MainActivityViewModel
import com.raltalor.purple.android.R
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.actionurls.toActionUrl
import com.raltalor.purple.android.config.ResourceConfig
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.consent.ConsentScreenEvent
import com.raltalor.purple.android.core.startup.AppInitializationManager
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.entitlement.LoginMode
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.lifecycle.launchOnViewLifecycle
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import com.raltalor.purple.android.status.AppGuardResponse
import com.raltalor.purple.android.status.AppGuardResponseCode
import com.raltalor.purple.android.status.AppStatusChecker
import com.raltalor.purple.android.status.AppStatusManager
import com.raltalor.purple.android.ui.BaseFragment
import com.raltalor.purple.android.ui.ToolbarConfig
import databinding.FragmentSplashBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.OnDialogFragmentListener
import mu.KLogging
import onboarding.OnboardingManager
import persistence.PersistentDataService

/**
 * Receives results from its child dialogs through OnDialogFragmentListener, so each blocking
 * dialog can pause the startup chain until it closes.
 */
class SplashFragment : BaseFragment(R.layout.fragment_splash), OnDialogFragmentListener {

    @Inject
    lateinit var appConfigurationManager: ResourceConfig

    @Inject
    lateinit var appResourcesManager: PurpleAppResourcesManager

    @Inject
    lateinit var kioskContext: KioskContext

    @Inject
    lateinit var appStatusChecker: AppStatusChecker

    @Inject
    lateinit var appInitializationManager: AppInitializationManager

    @Inject
    lateinit var consentManagementPlatform: ConsentManagementPlatform

    @Inject
    lateinit var onboardingManager: OnboardingManager

    @Inject
    lateinit var entitlementManager: EntitlementManager

    @Inject
    lateinit var preferenceStore: PersistentDataService

    @Inject
    lateinit var appStatusManager: AppStatusManager

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    /**
     * Set when the view is bound and cleared when it is destroyed. Between those points,
     * requireBinding throws.
     */
    private var binding: FragmentSplashBinding? = null

    /**
     * Created on first use with the host activity, so it must not be touched before the fragment
     * is attached.
     */
    private val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(requireActivity())
    }

    /**
     * Scoped to the activity, so the splash stage callbacks reach the same instance that the
     * activity and other fragments use.
     */
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels()

    override fun getToolbarConfig(): ToolbarConfig =
        ToolbarConfig(false, showMainMenu = false, showStatusBar = false)

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    override fun onCustomViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCustomViewCreated(view, savedInstanceState)
        binding = FragmentSplashBinding.bind(view)
        initBinding()
        // Starts the chain at the device check once the view exists.
        launchOnViewLifecycle {
            checkConnection()
        }
    }

    /**
     * The result code is ignored, so any close of these two dialogs moves on. Other dialog types,
     * such as the exit, initialization error and update dialogs, match no branch and stop the
     * chain. The fragment's lifecycleScope is used here, not the view's.
     */
    override fun onDialogResult(fragment: DialogFragment, resultCode: Int) {
        when (fragment) {
            is NoticeDialogFragment -> lifecycleScope.launch {
                checkBuildVariant()
            }

            is WarningDialogFragment -> lifecycleScope.launch {
                checkInitializationStatus()
            }
        }
    }

    override fun onCustomViewDestroyed() {
        super.onCustomViewDestroyed()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.debug { "onDestroy" }
    }

    /**
     * Throws a NullPointerException if used before onCustomViewCreated or after
     * onCustomViewDestroyed.
     */
    internal val requireBinding: FragmentSplashBinding
        get() = binding!!

    private fun initBinding() {
        with(requireBinding.splashImage) {
            addOnLayoutChangeListener(SplashImageLayoutListener(this))
        }
    }

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    internal suspend fun checkAppStatusResponse(response: AppGuardResponse) {
        // Only OK continues the normal flow: resources are synced first, and consent is shown
        // after the sync returns.
        when (response.code) {
            AppGuardResponseCode.OK -> {
                syncResources()
                checkConsent()
            }

            AppGuardResponseCode.FORBIDDEN -> {
                val fragmentManager = childFragmentManager
                val fragmentTransactionTag = InitializationErrorDialogFragment.TAG
                // The tag lookup keeps a rerun of this step from stacking a second copy of the
                // dialog.
                if (fragmentManager.findFragmentByTag(fragmentTransactionTag) == null) {
                    val dialog = InitializationErrorDialogFragment.newInstance()
                    // A non-cancelable dialog cannot be dismissed with back or an outside tap, so
                    // it stays until it closes itself.
                    dialog.isCancelable = false
                    dialog.show(fragmentManager, fragmentTransactionTag)
                }
            }

            AppGuardResponseCode.UPDATE_REQUIRED -> handleRequiredUpdate(response)
            // These three codes hand off to the status error destination with the code as an
            // argument. Codes not listed here are ignored.
            AppGuardResponseCode.LOCALE_CHANGED,
            AppGuardResponseCode.OFFLINE,
            AppGuardResponseCode.UNKNOWN -> navigateForAppStatus(response)

            else -> {
            }
        }
    }

    private suspend fun checkConsent() {
        // Collection suspends until the consent flow ends, and flowOn runs its upstream on the
        // main thread because it builds views. Dismissed only logs, so the flow stays open waiting
        // for a later event.
        consentManagementPlatform.showConsentScreen(requireActivity(), R.id.consent_screen_container)
            .flowOn(Dispatchers.Main)
            .collect { consentScreenEvent ->
                when (consentScreenEvent) {
                    is ConsentScreenEvent.ShowView -> {
                        logger.info { "Showing consent screen" }
                        requireBinding.consentScreenContainer.run {
                            removeAllViews()
                            // Old content is removed first, so repeated ShowView events leave
                            // exactly one consent view, filling the container.
                            addView(consentScreenEvent.view, MATCH_PARENT, MATCH_PARENT)
                            visibility = VISIBLE
                        }
                    }

                    is ConsentScreenEvent.Dismissed -> {
                        logger.info { "Consent screen dismissed" }
                    }

                    is ConsentScreenEvent.Completed -> {
                        logger.info { "Consent completed" }
                        continueToApp()
                    }

                    is ConsentScreenEvent.ShowError -> {
                        logger.info { "Consent screen error" }
                        // A consent error does not block startup; it proceeds exactly like a
                        // completed consent.
                        continueToApp()
                    }

                    is ConsentScreenEvent.Loading -> {
                        logger.info { "Consent screen loading" }
                        // While loading, the container is hidden and emptied, so no stale consent
                        // view stays on screen.
                        requireBinding.consentScreenContainer.run {
                            visibility = GONE
                            removeAllViews()
                        }
                    }
                }
            }
    }

    private suspend fun checkOnboardingDialog() {
        val baseUrl: String = getString(R.string.base_url)
        // The check is case-sensitive. A base URL containing "SNAPSHOT" shows the notice dialog
        // unless the skip_debug_dialogs resource is true, and the chain resumes in onDialogResult.
        if (baseUrl.contains(other = "SNAPSHOT") && !resources.getBoolean(R.bool.skip_debug_dialogs)) {
            val fragmentManager = childFragmentManager
            val fragmentTransactionTag = NoticeDialogFragment.TAG
            if (fragmentManager.findFragmentByTag(fragmentTransactionTag) == null) {
                val dialog = NoticeDialogFragment.newInstance()
                dialog.isCancelable = false
                dialog.show(fragmentManager, fragmentTransactionTag)
            }
        } else {
            checkBuildVariant()
        }
    }

    private suspend fun syncResources() {
        appResourcesManager.sync(false)
    }

    internal suspend fun checkConnection() {
        // On non-phone devices the exit dialog is shown and this chain goes no further, because
        // onDialogResult has no branch for ExitDialogFragment.
        if (appConfigurationManager.isPhone) {
            checkOnboardingDialog()
        } else {
            val fragmentManager = childFragmentManager
            val fragmentTransactionTag = ExitDialogFragment.TAG
            if (fragmentManager.findFragmentByTag(fragmentTransactionTag) == null) {
                val dialog = ExitDialogFragment.newInstance()
                dialog.isCancelable = false
                dialog.show(fragmentManager, fragmentTransactionTag)
            }
        }
    }

    internal suspend fun checkBuildVariant() {
        // The isAdded check matters because this can be called from lifecycleScope after a dialog
        // closes. If the fragment is detached, it skips the warning and goes straight to
        // initialization.
        if (appConfigurationManager.isTestMode && !resources.getBoolean(R.bool.skip_debug_dialogs) && isAdded) {
            val fragmentManager = childFragmentManager
            val fragmentTransactionTag = WarningDialogFragment.TAG
            if (fragmentManager.findFragmentByTag(fragmentTransactionTag) == null) {
                val dialog = WarningDialogFragment.newInstance()
                dialog.isCancelable = false
                dialog.show(fragmentManager, fragmentTransactionTag)
            }
        } else {
            checkInitializationStatus()
        }
    }

    // Never returns; the collector drives the following steps.
    internal suspend fun checkInitializationStatus() {
        appInitializationManager.initializationStatus
            .collect(InitializationStatusCollector(this))
    }

    internal suspend fun continueToApp() {
        logger.trace { "Continuing to app" }
        // The controller is taken before any step, so the navigations below use the same
        // controller.
        val navController = findNavController()
        // The splash finished stage is always reported first. Exactly one of the onboarding,
        // skipped or home stages follows.
        mainActivityViewModel.onSplashFinished()
        if (onboardingManager.shouldShowOnboarding()) {
            logger.trace { "Navigating to onboarding" }
            navController.navigate(
                SplashFragmentDirections.navigateToOnboarding(
                    manualMode = false
                )
            )
        } else {
            mainActivityViewModel.onOnboardingSkipped()
            if (!entitlementManager.isEntitled()) {
                logger.trace { "Navigating to entitlement login" }
                navController.navigate(
                    SplashFragmentDirections.navigateToEntitlementLogin(
                        LoginMode.APP_START_LOGIN
                    )
                )
            } else {
                mainActivityViewModel.onOpeningHome()
                logger.trace { "Opening home" }
                // Leaves the splash by popping it from the back stack rather than navigating to a
                // home destination. The home action URL below then opens home.
                navController.popBackStack()
                withContext(NonCancellable) { // the pop ends this screen's coroutines
                    actionUrlManager.handleActionUrl("purple://app/home/open".toActionUrl())
                    mainActivityViewModel.onHomeOpened()
                }
            }
        }
    }

    // Test builds show the update dialog instead of the Play update flow.
    internal suspend fun handleRequiredUpdate(response: AppGuardResponse) {
        // The dialog is shown at most once, because the tag lookup skips it when it is already
        // present.
        if (appConfigurationManager.isTestMode) {
            val fragmentManager = childFragmentManager
            if (fragmentManager.findFragmentByTag(AppUpdateDialogFragment.TAG) == null) {
                showAppStatusDialog(response)
            }
        } else {
            logger.warn { "App update required" }
            try {
                // Suspends on the Play Core request; a failed request throws into the catch below.
                val appUpdateInfo = appUpdateManager.requestAppUpdateInfo()
                val updateAvailability = appUpdateInfo.updateAvailability()
                // An update already started by the developer is also resumed through the flow. Any
                // other availability falls back to the status dialog.
                if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE || updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    startUpdateFlow(appUpdateInfo)
                } else {
                    logger.warn { "No app update available" }
                    showAppStatusDialog(response)
                }
            } catch (e: Exception) {
                logger.warn(SplashFragmentHandleRequiredUpdateClosure4(e))
                showAppStatusDialog(response)
            }
        }
    }

    @Throws(IntentSender.SendIntentException::class)
    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo) {
        // An IMMEDIATE update is the blocking, full-screen flow, in which the user cannot use the
        // app until the update finishes.
        val options = AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)
        // The outcome is delivered to the activity's result callback under UPDATE_REQUEST_CODE,
        // not back to this method.
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            requireActivity(),
            options,
            UPDATE_REQUEST_CODE
        )
    }

    internal fun navigateForAppStatus(response: AppGuardResponse) {
        val navController = findNavController()
        // Only the response code is passed to the destination; the rest of the response is
        // dropped.
        navController.navigate(
            SplashFragmentDirections.navigateToAppStatusErrorDialog(
                responseCode = response.code
            )
        )
    }

    private fun showAppStatusDialog(response: AppGuardResponse) {
        // Carries the response's update URL, so the dialog can point to where the update is
        // obtained.
        val dialog = AppUpdateDialogFragment.newInstance(response.updateUrl)
        dialog.isCancelable = false
        dialog.show(childFragmentManager, AppUpdateDialogFragment.TAG)
    }

    companion object : KLogging() {
        /**
         * The request code identifies the update flow result when it reaches the activity.
         */
        private const val UPDATE_REQUEST_CODE = 2
    }
}
