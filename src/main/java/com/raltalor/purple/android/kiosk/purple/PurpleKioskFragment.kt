package com.raltalor.purple.android.kiosk.purple

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.g0

import com.raltalor.purple.android.app.DrawerController
import com.raltalor.purple.android.app.KioskActionHandler
import com.raltalor.purple.android.app.KioskCallbacks
import com.raltalor.purple.android.app.Logger2
import com.raltalor.purple.android.app.ResourcesObservable
import com.raltalor.purple.android.app.config.ConfigProvider
import com.raltalor.purple.android.app.purple.KioskViewIds
import com.raltalor.purple.android.app.purple.LayoutIds
import com.raltalor.purple.android.app.purple.PurpleSettingKeys
import com.raltalor.purple.android.app.purple.error.ErrorReportDialogFragment
import com.raltalor.purple.android.app.purple.onboarding.OnboardingFragment
import com.raltalor.purple.android.app.reporting.ErrorReporter
import com.raltalor.purple.android.core.KioskContext
import com.raltalor.purple.android.kiosk.entitlement.LoginMode
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskNavigator
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginFragment
import com.raltalor.purple.android.kiosk.purple.ga.events.screens.KioskListenerGa
import com.raltalor.purple.android.ui.dialog.FragmentSuppliers

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

import javax.inject.Inject
import mu.KLogging

/**
 * Key under which stateIntent is written in onSaveInstanceState and read back in P1.
 */
private const val EXTRA_STATE_INTENT = "STATE_INTENT"

/**
 * Extra naming a Fragment class for handleKioskIntent to instantiate; it is removed from the
 * intent once read, so the same Intent object does not open the page twice.
 */
private const val EXTRA_TARGET_FRAGMENT_CLASSNAME = "EXTRA_TARGET_FRAGMENT_CLASSNAME"

/**
 * Bundle extra used as the target fragment's arguments; it is removed together with the class name
 * extra.
 */
private const val EXTRA_TARGET_FRAGMENT_ARGS = "EXTRA_TARGET_FRAGMENT_ARGS"

/**
 * Declared open so subclasses can override kioskActionHandler and onKioskReady.
 */
open class PurpleKioskFragment : BasePurpleKioskFragment(), KioskCallbacks,
    KioskNavigator {

    @Inject
    lateinit var kioskFragmentFactory: KioskFragmentFactory
    @Inject
    lateinit var errorReporter: ErrorReporter
    @Inject
    lateinit var dialogProvider: ResourcesObservable
    @Inject
    lateinit var viewModelFactory: g0.b
    @Inject
    lateinit var dynamicConfigManager: ConfigProvider
    @Inject
    lateinit var kioskConfigurationManager: KioskConfigurationManager
    @Inject
    lateinit var purpleKioskManagerProvider: k.a.a<PurpleKioskContextHolder>
    @Inject
    lateinit var kioskContext: KioskContext

    @Inject
    lateinit var kioskFragmentManager: KioskFragmentManager

    /**
     * Set only at the end of startKiosk and never reset here; q2 delivers pending intents only
     * once it is true, so a start page and storage check exist before any intent is handled.
     */
    private var kioskStarted: Boolean = false

    /**
     * Latest intent, kept as a copy. On restore it is read back, but pendingIntent stays null, so
     * a restored intent is saved again without being replayed.
     */
    private var stateIntent: Intent? = null

    /**
     * Intent waiting for delivery; null means there is nothing to deliver, and
     * deliverPendingIntent clears it as soon as it is posted.
     */
    private var pendingIntent: Intent? = null

    private val viewDisposables = CompositeDisposable()

    /**
     * Emptied in t2 so that each s2 call starts without observers left over from the previous one.
     */
    private val resumeDisposables = CompositeDisposable()

    /**
     * Null by default; subclasses may supply a handler.
     */
    open override val kioskActionHandler: KioskActionHandler?
        get() = null

    /**
     * Stateless supplier, so FragmentSuppliers.show creates the dialog only when it is asked for
     * one.
     */
    private object MultipleStorageDialogProvider : FragmentSuppliers.Supplier {

        override fun get(): DialogFragment {
            return StorageSelectionDialogFragment.newInstance()
        }
    }

    private object StorageUnavailableDialogProvider : FragmentSuppliers.Supplier {

        override fun get(): DialogFragment {
            return StorageUnavailableDialogFragment.newInstance()
        }
    }

    override fun injectComponent(component: KioskComponent) {
        component.inject(this)
    }

    /**
     * The container is emptied first, so startKiosk finds no start page and opens the home URL.
     */
    open override fun onKioskReady() {
        removeKioskFragment()
        startKiosk()
    }

    /**
     * Acts only when storage path selection is enabled, in three cases: no saved path with several
     * available shows the selection dialog, no saved path with exactly one available saves it, and
     * an existing saved path is checked and a warning dialog is shown if the check fails.
     */
    private fun ensureStoragePath() {
        if (mKioskConfigurationManager.isStoragePathSelectionEnabled()) {
            val selectedStoragePath = mSettings.getString(PurpleSettingKeys.STORAGE_PATH, null)
            if (selectedStoragePath == null) {
                val availableStoragePaths = mIssueContentManager.getStoragePaths()
                // An empty list throws IllegalArgumentException here, so at least one storage path
                // must exist.
                require(!availableStoragePaths.isEmpty()) { "No storage paths available" }
                if (availableStoragePaths.size > 1) {
                    FragmentSuppliers.show(childFragmentManager, StorageSelectionDialogFragment.TAG, MultipleStorageDialogProvider)
                } else {
                    val singleAvailableStoragePath = availableStoragePaths.first()
                    try {
                        // With a single path available, its id is saved under STORAGE_PATH, so the
                        // next call takes the saved-path branch instead.
                        mSettings.putString(PurpleSettingKeys.STORAGE_PATH, singleAvailableStoragePath.id)
                    } catch (e: java.lang.Exception) {
                        // Any exception from the settings write is rethrown as unchecked.
                        throw java.lang.RuntimeException(e)
                    }
                }
            } else {
                val storagePathMonitor = mIssueContentManager.getStoragePath(selectedStoragePath)
                val storageChecker = storagePathMonitor.F(io.reactivex.n0.a.c())
                    .q { storage -> mIssueContentManager.checkStoragePath(storage) }
                    .D(AndroidSchedulers.mainThread())
                // Kept in viewDisposables, so the result is dropped if the view is destroyed
                // first. The warning appears only when the check returns false and WARNING_SHOWN
                // is unset; this class never sets that flag.
                viewDisposables += storageChecker.subscribeBy(onSuccess = { checkStorage: Boolean ->
                    if (!checkStorage && !mSettings.getBoolean(PurpleSettingKeys.WARNING_SHOWN, false)) {
                        FragmentSuppliers.show(childFragmentManager, StorageUnavailableDialogFragment.TAG, StorageUnavailableDialogProvider)
                    }
                })
            }
        }
    }

    /**
     * Only the exact combination of guest login allowed, app-start login disabled, no reset
     * requested and a current login that is not a guest puts an APP_START_LOGIN login page in the
     * container. If any one of these differs, for example a reset is requested, startKiosk runs
     * instead.
     */
    private fun showKioskOrLogin() {
        val allowGuestLogin = mKioskConfigurationManager.isGuestLoginAllowed()
        val disableAppStartLogin = mKioskConfigurationManager.isAppStartLoginDisabled()
        val isResetRequested = mKioskConfigurationManager.isResetRequested()
        val isGuestLogin = mLoginManager.isGuestLogin()
        if (allowGuestLogin && disableAppStartLogin && !isResetRequested && !isGuestLogin) {
            val childFragmentManager = childFragmentManager
            childFragmentManager.beginTransaction()
                .s(
                    KioskViewIds.KIOSK_CONTAINER,
                    kioskFragmentFactory.createLoginFragment(LoginMode.APP_START_LOGIN)
                )
                .j()
        } else {
            startKiosk()
        }
    }

    /**
     * A fragment already in the container, restored after recreation, is left alone so that no
     * second page is stacked on it. Onboarding takes precedence over login or kiosk.
     */
    private fun showInitialFragment() {
        val childFragmentManager = childFragmentManager
        val fragmentHasBeenRestored =
            childFragmentManager.findFragmentById(KioskViewIds.KIOSK_CONTAINER) != null
        if (!fragmentHasBeenRestored) {
            if (shouldShowOnboarding()) {
                childFragmentManager.beginTransaction()
                    .s(
                        KioskViewIds.KIOSK_CONTAINER,
                        OnboardingFragment.newInstance()
                    )
                    .j()
            } else {
                showKioskOrLogin()
            }
        }
    }

    /**
     * Needs both a pending intent and a non-null w1() result; otherwise the intent stays queued.
     * It is posted 500 ms later and cleared at once, so a second call cannot post it again.
     */
    private fun deliverPendingIntent() {
        val view = w1()
        val pending = pendingIntent
        if (pending != null && view != null) {
            view.postDelayed({ handleKioskIntent(pending) }, 500)
            pendingIntent = null
        }
    }

    private fun getKioskFragment(): Fragment? {
        return childFragmentManager.findFragmentById(KioskViewIds.KIOSK_CONTAINER)
    }

    /**
     * The log text lambdas build their message only when the logger invokes them.
     */
    private object NotResumedLogMessage : () -> Any {

        override fun invoke(): Any {
            return "Cannot execute handleKioskIntent when not resumed"
        }
    }

    private class ActionUrlNotHandledMessage(private val url: String) : () -> Any {

        override fun invoke(): Any {
            return "ActionUrl not handled: $url"
        }
    }

    /**
     * Two independent steps run on the same intent, target fragment extras first and then the data
     * URI. Each step consumes its input, so handling the same Intent object again does nothing.
     */
    private fun handleKioskIntent(intent: Intent) {
        // The intent is dropped here, not requeued, because deliverPendingIntent already cleared
        // pendingIntent.
        if (!L1()) {
            Companion.a().a(NotResumedLogMessage)
            Logger2.Breadcrumbs.log("Cannot execute handleKioskIntent when not resumed")
            return
        }
        val kio = kioskContext

        // TargetFragment
        if (intent.hasExtra(EXTRA_TARGET_FRAGMENT_CLASSNAME)) {
            val targetFragmentClassName = intent.getStringExtra(EXTRA_TARGET_FRAGMENT_CLASSNAME)
            val targetFragmentArgs = intent.getBundleExtra(EXTRA_TARGET_FRAGMENT_ARGS)
            intent.removeExtra(EXTRA_TARGET_FRAGMENT_CLASSNAME)
            intent.removeExtra(EXTRA_TARGET_FRAGMENT_ARGS)
            // targetFragmentArgs may be null, in which case the fragment is built without
            // arguments.
            val target: Fragment = Fragment.instantiate(requireContext(), targetFragmentClassName, targetFragmentArgs)

            val current = getKioskFragment()
            // A page fragment of the same class is refreshed in place rather than replaced; for
            // example, current arguments {id=1} and target arguments {id=2} leave the current
            // bundle holding only {id=2}. With null target arguments, the current bundle ends up
            // empty.
            if (current is KioskPageFragment && target is KioskPageFragment && current.javaClass == target.javaClass) {
                val currentArguments = current.T0()
                if (currentArguments != null) {
                    currentArguments.clear()
                    if (targetFragmentArgs != null) currentArguments.putAll(targetFragmentArgs)
                } else {
                    // With no arguments bundle, only a breadcrumb is logged, and refresh still
                    // runs.
                    val currentFragmentClass = current.javaClass
                    val packageName = currentFragmentClass.`package`?.name ?: ""
                    val className1 = currentFragmentClass.simpleName
                    Logger2.Breadcrumbs.log("Fragment $packageName.$className1 has no arguments")
                }
                current.refresh()
            } else {
                showFragment(target)
            }
        }

        // HandleActionUrl
        val uri = intent.data
        // The URI is consumed only for a PurpleKioskContext; in any other context the data stays
        // on the intent.
        if (uri != null && kio is PurpleKioskContext) {
            val kioskManager = kio.actionUrlManager
            kioskManager?.let {
                val url = uri.toString()
                // An unhandled URL is only logged, and the data is still cleared below.
                if (!it.handleActionUrl(url)) {
                    Companion.a().a(ActionUrlNotHandledMessage(url))
                }
            }
            // Cleared even when actionUrlManager is null.
            intent.data = null
        }
    }

    private object KioskAvailableMessage : () -> Any {

        override fun invoke(): Any {
            return "onKioskAvailable"
        }
    }

    private class ErrorMessage(private val errorReport: ErrorReporter.ErrorReport) : () -> Any {

        override fun invoke(): Any {
            return "Error: $errorReport"
        }
    }

    /**
     * One supplier per report, so each dialog carries its own report.
     */
    private class ErrorDialogProvider(private val errorReport: ErrorReporter.ErrorReport) : FragmentSuppliers.Supplier {

        override fun get(): DialogFragment {
            return ErrorReportDialogFragment.newInstance(errorReport)
        }
    }

    private class KioskErrorMessage(private val state: KioskState.Error) : () -> Any {

        override fun invoke(): Any {
            return "onKioskError[errorType=${state.errorType}, error=${state.error}]"
        }
    }

    private class FragmentOpenFailedMessage(private val fragment: Fragment, private val manager: FragmentManager) : () -> Any {

        override fun invoke(): Any {
            return "Cannot open fragment $fragment, state already saved for $manager"
        }
    }

    private fun notifyKioskAvailable() {
        Companion.a().e(KioskAvailableMessage)
    }

    /**
     * Removes whatever page occupies the container; an empty container is left as it is.
     */
    private fun removeKioskFragment() {
        val childFragmentManager = childFragmentManager
        val fragment = childFragmentManager.findFragmentById(KioskViewIds.KIOSK_CONTAINER)
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                .r(fragment)
                .l()
        }
    }

    /**
     * Intent(intent) makes a separate copy, so extras removed by handleKioskIntent from the
     * activity's intent stay in stateIntent. After onNewIntent, however, pendingIntent is this
     * same copy.
     */
    private fun storeIntent(intent: Intent) {
        stateIntent = Intent(intent)
    }

    /**
     * When L0() is true, the request is logged and dropped. Dialogs are shown under their simple
     * class name. When a login or entitlement page gives way to another page, that page is removed
     * first: by a transaction when n0() is 0, otherwise through W0().
     */
    override fun showFragment(fragment: Fragment) {
        val childFragmentManager = childFragmentManager
        if (childFragmentManager.L0()) {
            Companion.a().a(FragmentOpenFailedMessage(fragment, childFragmentManager))
        } else {
            if (fragment is DialogFragment) {
                fragment.Q3(childFragmentManager, fragment.javaClass.simpleName)
            } else {
                val current = getKioskFragment()
                val backStackBeforeLogin = childFragmentManager.n0() == 0
                val kioskFragment = current is LoginFragment || current is EntitlementFragment
                val targetFragment = fragment is LoginFragment || fragment is EntitlementFragment
                if (current != null && kioskFragment && !targetFragment) {
                    if (backStackBeforeLogin) childFragmentManager.beginTransaction().r(current).l() else childFragmentManager.W0()
                }
                val fragmentArguments = fragment.T0()
                // An APP_START_LOGIN target, while the current page is not a login or entitlement
                // page, calls X0 with POP_BACK_STACK_INCLUSIVE, replaces the container directly
                // and skips kioskFragmentManager.
                if (targetFragment && fragmentArguments != null) {
                    val loginModeOrdVal = if (fragment is LoginFragment) fragmentArguments.getInt("loginMode") else fragmentArguments.getInt("loginMode")
                    // A missing "loginMode" key gives 0, which maps to the first LoginMode value;
                    // an out-of-range value throws ArrayIndexOutOfBoundsException.
                    val loginMode = LoginMode.values()[loginModeOrdVal]
                    val onboardingBlocksLogin = !kioskFragment && loginMode == LoginMode.APP_START_LOGIN
                    if (onboardingBlocksLogin) {
                        childFragmentManager.X0(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        childFragmentManager.beginTransaction().s(
                            KioskViewIds.KIOSK_CONTAINER,
                            fragment
                        ).j()
                        return
                    }
                }
                // Computed after the removal above, so replacing a login page may yield false
                // here.
                val backstackWhenOpen = childFragmentManager.findFragmentById(KioskViewIds.KIOSK_CONTAINER) != null
                kioskFragmentManager.showFragment(fragment, backstackWhenOpen)
            }
        }
    }

    /**
     * Example: remote "onboarding_version" "3" against a stored "2" shows onboarding if it is
     * enabled, while a stored "3" does not. A missing remote value becomes "__unknown__"; with the
     * seen flag set, the stored version is reset to "__unknown__" so that the two match. This
     * method never records a version as seen.
     */
    private fun shouldShowOnboarding(): Boolean {
        val onboardingEnabled = mKioskConfigurationManager.isOnboardingEnabled()
        val dynamicVersion = dynamicConfigManager.getString("onboarding_version") ?: "__unknown__"
        val firebaseKey = dynamicVersion == "__unknown__"
        if (firebaseKey) {
            val versionSetBackToUnknown = mPreferences.getBoolean(PurpleSettingKeys.ONBOARDING_VERSION_SEEN_FLAG, false)
            if (versionSetBackToUnknown) {
                mPreferences.putString(PurpleSettingKeys.ONBOARDING_VERSION, "__unknown__")
                mPreferences.remove(PurpleSettingKeys.ONBOARDING_VERSION_SEEN_FLAG)
            }
        }
        val persistedVersion = mPreferences.getString(PurpleSettingKeys.ONBOARDING_VERSION, null)
        val onboardingVersionIsSeen = persistedVersion == dynamicVersion
        return onboardingEnabled && !onboardingVersionIsSeen
    }

    /**
     * The home URL is opened only when the container is empty, so a restored page survives. The
     * storage check and intent delivery follow, and kioskStarted is set last.
     */
    private fun startKiosk() {
        val childFragmentManager = childFragmentManager
        val startPage = childFragmentManager.findFragmentById(KioskViewIds.KIOSK_CONTAINER)
        if (startPage == null) {
            mActionUrlManager.handleActionUrl("purple://app/home/open")
        }
        ensureStoragePath()
        deliverPendingIntent()
        kioskStarted = true
    }

    /**
     * A new dialog is created on each call and shown under KioskErrorDialogFragment.TAG.
     */
    private fun showErrorDialog() {
        val dialogFragment = KioskErrorDialogFragment.newInstance()
        dialogFragment.N3(false)
        dialogFragment.Q3(childFragmentManager, KioskErrorDialogFragment.TAG)
    }

    /**
     * Unlike showInitialFragment, this path skips the onboarding check.
     */
    fun resetKiosk() {
        removeKioskFragment()
        showKioskOrLogin()
    }

    /**
     * On first creation, the activity intent becomes pendingIntent and its copy becomes
     * stateIntent; on restore, only stateIntent is brought back. A saved state without the key
     * counts as a first creation.
     */
    override fun P1(savedInstanceState: Bundle?) {
        super.P1(savedInstanceState)
        val activity = requireActivity()
        val intent = activity.intent
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_STATE_INTENT)) {
            stateIntent = savedInstanceState.getParcelable(EXTRA_STATE_INTENT)
        } else {
            pendingIntent = intent
            storeIntent(intent)
        }
        showInitialFragment()
    }

    override fun V1(savedInstanceState: Bundle?) {
        super.V1(savedInstanceState)
        k3(true)
    }

    /**
     * The layout is inflated without attaching it, as the fragment adds it to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.FRAGMENT_KIOSK_PURPLE, container, false)
    }

    override fun a2() {
        mCleanupHandler.cleanUp()
        super.a2()
    }

    override fun onDestroyView() {
        viewDisposables.d()
        super.onDestroyView()
    }

    /**
     * The new intent replaces the stored copy and becomes pending; it is delivered on the next q2
     * call once the kiosk has started.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        storeIntent(intent)
        pendingIntent = stateIntent
    }

    override fun q2() {
        super.q2()
        // The screen event is tracked on every q2 call whenever a tracker is present.
        kioskContext.analyticsTracker?.track(KioskListenerGa())
        if (kioskStarted) {
            deliverPendingIntent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val stateIntent = stateIntent
        // Nothing is written for a null intent, which makes P1 fall back to the activity's current
        // intent.
        if (stateIntent != null) {
            outState.putParcelable(EXTRA_STATE_INTENT, stateIntent)
        }
    }

    override fun s2() {
        super.s2()

        // Each reported error is logged and shown as a dialog tagged "error_" plus its id, for
        // example "error_7", on the a1() manager.
        resumeDisposables += errorReporter
            .errors()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { error ->
                Companion.a().a(ErrorMessage(error))
                FragmentSuppliers.show(
                    a1(),
                    "error_${error.id}",
                    ErrorDialogProvider(error)
                )
            }

        // If the kiosk is already available, the notice is sent once and no kiosk-state
        // subscription is made. Otherwise every Started state with isAvailable sends it again.
        if (kioskConfigurationManager.isKioskAvailable()) {
            notifyKioskAvailable()
        } else {
            resumeDisposables += purpleKioskManagerProvider.get()
                .kioskStates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { kioskState ->
                    when (kioskState) {
                        is KioskState.Started -> {
                            if (kioskState.isAvailable) {
                                notifyKioskAvailable()
                            }
                        }
                        // Idle states are ignored.
                        KioskState.Idle -> {
                        }
                        is KioskState.Error -> {
                            // The drawer closes on every error, even when L1() is false.
                            val drawer = activity as? DrawerController
                            drawer?.closeDrawer()

                            // The warning is logged and the user is notified only when L1() is
                            // true; showAsToast chooses between a toast and the non-cancelable
                            // error dialog.
                            if (L1()) {
                                logger.warn(kioskState.error, KioskErrorMessage(kioskState))

                                when (kioskState.errorType) {
                                    ErrorType.NO_CONNECTION, ErrorType.RESPONSE_FAILED, ErrorType.OTHER -> {
                                        if (kioskState.showAsToast) {
                                            Toast.makeText(context, PurpleSettingKeys.ERROR_MESSAGE, Toast.LENGTH_LONG).show()
                                        } else {
                                            showErrorDialog()
                                        }
                                    }
                                    else -> {
                                        if (kioskState.showAsToast) {
                                            Toast.makeText(context, PurpleSettingKeys.ERROR_MESSAGE, Toast.LENGTH_LONG).show()
                                        } else {
                                            showErrorDialog()
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    override fun t2() {
        resumeDisposables.d()
        super.t2()
    }

    /**
     * Intentionally empty; this class keeps its state in stateIntent instead.
     */
    protected override fun restoreKioskState() {
    }

    protected override fun saveKioskState(outState: Bundle) {
    }

    /**
     * Supplies the logger used through Companion and logger.
     */
    companion object : KLogging()
}
