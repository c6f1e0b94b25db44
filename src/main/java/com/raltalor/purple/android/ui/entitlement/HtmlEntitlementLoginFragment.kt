/*
 * Hosts a login page in a web view and connects it to its view model. The view model's loading,
 * state and event flows drive the progress overlay, the first page load and the navigation
 * handlers. Back presses from keys or from the web view are routed back to the view model. The web
 * view is set up once per view, is given the login mode as metadata, and saves and restores its
 * history through the instance-state bundle. JavaScript alerts appear as a dialog kept in a field
 * so that view teardown can dismiss it.
 */
package com.raltalor.purple.android.ui.entitlement

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.MainActivityViewModel
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.actionurls.toActionUrl
import com.raltalor.purple.android.entitlement.FilteringActionUrlManager
import com.raltalor.purple.android.entitlement.LoginMode
import com.raltalor.purple.android.kiosk.PurpleKioskContext
import com.raltalor.purple.android.lifecycle.launchInLifecycle
import com.raltalor.purple.android.menu.MenuViewModel
import com.raltalor.purple.android.ui.BaseFragment
import com.raltalor.purple.android.ui.ToolbarConfig
import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragmentViewModel.ViewState
import com.raltalor.purple.android.ui.web.BackPressHandler
import com.raltalor.purple.android.ui.web.DisplayMode
import com.raltalor.purple.android.ui.web.PurpleWebViewContext
import com.raltalor.purple.android.createViewModelFactory
import databinding.HtmlEntitlementLoginBinding
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import mu.KLogging

class HtmlEntitlementLoginFragment : BaseFragment(R.layout.html_entitlement_login), BackPressHandler, View.OnKeyListener {

    internal val navArgs: HtmlEntitlementLoginFragmentArgs by navArgs()

    /**
     * The factory is called with the navigation arguments on first access, so injection must have
     * run before the view model is read.
     */
    private val viewModel: HtmlEntitlementLoginFragmentViewModel by viewModels {
        createViewModelFactory { viewModelFactory.create(navArgs) }
    }

    private val mainActivityViewModel: MainActivityViewModel by activityViewModels()

    private var _binding: HtmlEntitlementLoginBinding? = null

    /**
     * Throws if read before onCustomViewCreated binds the view or after onCustomViewDestroyed
     * clears it, which is why teardown and retry code use _binding instead.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var purpleWebViewContext: PurpleWebViewContext

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    @Inject
    lateinit var appMenuManager: MenuViewModel

    @Inject
    lateinit var kioskContext: PurpleKioskContext

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Holds the alert dialog currently shown, so onCustomViewDestroyed can dismiss it; either
     * button path resets it to null.
     */
    private var dialog: AlertDialog? = null

    override fun getToolbarConfig() = ToolbarConfig(isVisible = false)

    override fun onResume() {
        super.onResume()
        binding.webView.requestFocus()
        // Runs on every resume, not only on first creation, so the menu is told each time this
        // screen returns to the foreground.
        appMenuManager.navigateTo(targetUrl = "purple://kiosk/entitlement/login/open")
    }

    override fun onCustomViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onCustomViewCreated(view, savedInstanceState)

        _binding = HtmlEntitlementLoginBinding.bind(view)
        view.setOnKeyListener(this)
        with(binding.webView) {
            webChromeClient = JsAlertChromeClient()
            setOnKeyListener(this@HtmlEntitlementLoginFragment)
            setBackPressHandler(this@HtmlEntitlementLoginFragment)
            setPurpleWebViewContext(purpleWebViewContext)
            // Lets the page tell the two flows apart: only RELOGIN yields "relogin", and every
            // other mode reads as "login".
            metadataJavaScriptInterface.putMetadata(
                key = "entitlement_login_mode",
                value =
                    when (navArgs.mode) {
                        LoginMode.RELOGIN -> "relogin"
                        else -> "login"
                    },
            )
            // Action URLs raised by the page pass through a filtering wrapper around the injected
            // manager instead of reaching it directly.
            actionUrlManager =
                FilteringActionUrlManager(
                    actionUrlManager = this@HtmlEntitlementLoginFragment.actionUrlManager,
                )
            settings.run {
                setAllowUniversalAccessFromFileURLs(true)
                setSupportMultipleWindows(true)
            }
            configure(DisplayMode.MODAL, false, false, true)
            // After restoring, the web view already has a URL, so loadUrlIfNeeded skips the
            // initial load when OpenUrl is emitted again.
            if (savedInstanceState != null) {
                restoreState(savedInstanceState)
            }
        }

        // Both this flow and the Loading state set the same overlay, so whichever emits last
        // decides whether it shows.
        launchInLifecycle {
            viewModel.loadingFlow.collect { isLoading ->
                setLoading(isLoading)
            }
        }
        launchInLifecycle {
            viewModel.stateFlow.collect { state ->
                when (state) {
                    ViewState.None ->
                        // DO nothing
                        Unit
                    ViewState.Loading ->
                        setLoading(isLoading = true)
                    is ViewState.OpenUrl ->
                        loadUrlIfNeeded(url = state.url)
                }
            }
        }
        launchInLifecycle {
            viewModel.eventFlow.collect(EntitlementLoginEventCollector(this@HtmlEntitlementLoginFragment))
        }
    }

    private fun setLoading(isLoading: Boolean) {
        with(binding.containerProgress) {
            isVisible = isLoading
        }
    }

    /**
     * A null URL means nothing has been loaded or restored yet. Repeated OpenUrl emissions
     * therefore do not reload the page and lose what the user entered.
     */
    private fun loadUrlIfNeeded(url: String) {
        if (binding.webView.url == null) {
            binding.webView.loadUrl(url)
        }
    }

    override fun onCustomViewDestroyed() {
        super.onCustomViewDestroyed()
        dialog?.dismiss()
        dialog = null
        // Once the binding is set to null, later calls such as handleRetry become no-ops instead
        // of touching a destroyed web view.
        _binding?.webView?.destroy()
        _binding?.webView?.removeBackPressHandler(this)
        _binding = null
    }

    override fun onCustomSaveInstanceState(outState: Bundle) {
        super.onCustomSaveInstanceState(outState)
        _binding?.webView?.saveState(outState)
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    /**
     * popBackStack returns false when there is nothing to pop, for example when this screen is the
     * start destination. Only in that case is home opened through its action URL.
     */
    suspend fun openHome() {
        if (!findNavController().popBackStack()) {
            actionUrlManager.handleActionUrl("purple://app/home/open".toActionUrl())
        }
    }

    /**
     * Unlike openHome, this always handles the home action URL after the pop. The activity view
     * model is told before the URL is handled and again after.
     */
    internal suspend fun continueToKiosk() {
        val navController = findNavController()
        navController.popBackStack()
        mainActivityViewModel.onOpeningHome()
        val actionUrl = "purple://app/home/open".toActionUrl()
        withContext(NonCancellable) { // the pop ends this screen's coroutines
            actionUrlManager.handleActionUrl(actionUrl)
            mainActivityViewModel.onHomeOpened()
        }
    }

    internal fun handleRetry() {
        _binding?.webView?.reload()
    }

    override fun onKey(
        v: View,
        keyCode: Int,
        event: KeyEvent,
    ): Boolean {
        // Only the key-up of BACK is consumed, so each press triggers onBackPressed once. The
        // key-down and all other keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                viewModel.onBackPressed()
                return true
            }
        }
        return false
    }

    companion object : KLogging()

    /**
     * Back requests reported by the web view reach the same view model handler as the key
     * listener.
     */
    override fun onBackRequested() {
        viewModel.onBackPressed()
    }

    inner class JsAlertChromeClient : WebChromeClient() {
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult,
        ): Boolean {
            // Without an attached context, no dialog is built.
            context?.let { context ->
                dialog =
                    AlertDialog.Builder(context, R.style.ui_AlertDialog)
                        .setTitle(R.string.dialogTitle)
                        .setMessage(message)
                        .setPositiveButton(
                            android.R.string.ok,
                            DialogInterface.OnClickListener { _, _ ->
                                result.confirm()
                                dialog = null
                            },
                        )
                        .setOnCancelListener {
                            result.cancel()
                            dialog = null
                        }
                        .show()
            }
            // Returning true tells the WebView that this client handles the alert. The JsResult is
            // confirmed by OK or cancelled when the dialog is cancelled.
            return true
        }
    }
}
