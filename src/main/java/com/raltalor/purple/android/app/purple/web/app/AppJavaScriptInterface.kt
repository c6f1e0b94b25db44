/*
 * Connects a WebView's JavaScript to native app state. Scripts call hasConnectionStateListeners
 * and hasLifecycleListeners to switch pushed updates on or off, and the class sends them as JSON
 * through callListeners under "app.connectionState" and "app.lifecycle". Lifecycle events go from
 * an optional activity observer through dispatchLifecycleEvent into a MutableStateFlow, which
 * listenerScope collects while JavaScript is listening. Connectivity callbacks from
 * ConnectivityService are gated by connectionStateListening. performActionUrl validates JSON
 * params and passes the URL to ActionUrlManager on the main thread, and dispose cancels the scope
 * and detaches the observer.
 */
package com.raltalor.purple.android.app.purple.web.app

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonSyntaxException
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.actionurls.toActionUrl
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.JavascriptApiException
import com.raltalor.purple.android.ui.web.gson
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.commons.connectivity.NetworkType
import com.raltalor.purple.android.commons.utils.ActivityUtils
import com.raltalor.purple.android.ui.findActivity
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * webView and registerActivityLifecycle are given per instance through assisted injection; when
 * registerActivityLifecycle is false no observer is added, so lifecycle changes arrive only
 * through direct dispatchLifecycleEvent calls.
 */
class AppJavaScriptInterface @AssistedInject constructor(
    @Assisted webView: WebView,
    private val connectivityService: ConnectivityService,
    actionUrlManager: ActionUrlManager,
    @Assisted registerActivityLifecycle: Boolean = false
) : BaseJavaScriptInterface(webView), ConnectivityListener {

    companion object : KLogging()

    private var actionUrlManager: ActionUrlManager = actionUrlManager

    /**
     * Resolved lazily on first use and throws IllegalArgumentException when findActivity does not
     * return a ComponentActivity.
     */
    private val componentActivity by lazy {
        val activity = findActivity(webView.context)
        require(activity is ComponentActivity) {
            "Only ComponentActivity is supported"
        }
        activity
    }

    /**
     * Keeps only the latest event and starts as STOPPED; a new collector gets the current value at
     * once.
     */
    private val lifecycleState: MutableStateFlow<LifecycleState> = MutableStateFlow(
        LifecycleState(LifecycleEventType.STOPPED)
    )

    private var lifecycleObserver: DefaultLifecycleObserver? = null
    private var lifecycleListening = false

    private var connectionStateListening = false

    /**
     * SupervisorJob keeps one failing child from cancelling the others; cancelChildren stops the
     * collectors but leaves the scope usable, while job.cancel in dispose ends it.
     */
    private val job = SupervisorJob()
    private val listenerScope = CoroutineScope(job + Dispatchers.Main)

    init {
        if (registerActivityLifecycle) {
            val observer = object : DefaultLifecycleObserver {

                override fun onStart(owner: LifecycleOwner) {
                    dispatchLifecycleEvent(LifecycleEventType.STARTED)
                }

                override fun onResume(owner: LifecycleOwner) {
                    dispatchLifecycleEvent(LifecycleEventType.RESUMED)
                }

                override fun onPause(owner: LifecycleOwner) {
                    dispatchLifecycleEvent(LifecycleEventType.PAUSED)
                }

                override fun onStop(owner: LifecycleOwner) {
                    dispatchLifecycleEvent(LifecycleEventType.STOPPED)
                }
            }

            lifecycleObserver = observer
            componentActivity.lifecycle.addObserver(observer)
        }
    }

    /**
     * Cancels every child of listenerScope, which here is only the lifecycle collector;
     * removeListener is called even if no listener was added.
     */
    private fun unregisterListeners() {
        lifecycleListening = false
        connectionStateListening = false
        connectivityService.removeListener(this)
        job.cancelChildren()
    }

    private fun notifyConnectivityState(
        state: String,
        type: String?
    ) {
        logger.debug { "notifyConnectivityState[state=$state, type=$type]" }

        // Checked here to skip needless work, and again inside post because JavaScript may turn
        // listening off before the posted block runs.
        if (connectionStateListening) {
            val connectionStateData = ConnectionState(
                state,
                type
            )

            webView.post {
                if (connectionStateListening) {
                    callListeners(
                        "app.connectionState",
                        gson.toJson(connectionStateData)
                    )
                }
            }
        }
    }

    /**
     * Wi-Fi is tested first, so a device that is on Wi-Fi reports TYPE_WLAN, and any other
     * connection reports TYPE_3G.
     */
    private fun notifyCurrentConnectivity() {
        when {
            connectivityService.isWifiConnected() -> notifyConnectivityState("ONLINE", "TYPE_WLAN")
            connectivityService.isConnected() -> notifyConnectivityState("ONLINE", "TYPE_3G")
            else -> notifyConnectivityState("OFFLINE", null)
        }
    }

    /**
     * Network types other than WIFI and MOBILE send nothing; OFFLINE comes only from
     * onConnectivityLost.
     */
    override fun onConnectivityChanged(networkType: NetworkType) {
        if (networkType == NetworkType.TYPE_WIFI) {
            notifyConnectivityState("ONLINE", "TYPE_WLAN")
        } else if (networkType == com.raltalor.purple.android.commons.connectivity.NetworkType.TYPE_MOBILE) {
            notifyConnectivityState("ONLINE", "TYPE_3G")
        }
    }

    /**
     * Also clears both listening flags, so JavaScript must call the has-listeners methods again to
     * get updates back.
     */
    override fun cancelAll() {
        super.cancelAll()
        unregisterListeners()
    }

    override fun onConnectivityLost() {
        notifyConnectivityState("OFFLINE", null)
    }

    /**
     * The observer is removed only if one was added, so componentActivity is not resolved here
     * otherwise.
     */
    override fun dispose() {
        super.dispose()
        unregisterListeners()
        job.cancel()
        lifecycleObserver?.let { componentActivity.lifecycle.removeObserver(it) }
        lifecycleObserver = null
    }

    /**
     * Public so owners without a registered observer can push events; each call replaces the flow
     * value that an active collector forwards to JavaScript.
     */
    fun dispatchLifecycleEvent(lifecycleEventType: LifecycleEventType) {
        lifecycleState.value = LifecycleState(lifecycleEventType)
    }

    @JavascriptInterface
    fun hasConnectionStateListeners(hasConnectionStateListeners: Boolean) {
        logger.debug {
            "AppJavaScriptInterface.hasConnectionStateListeners: ${connectionStateListening} -> $hasConnectionStateListeners"
        }
        // The previous value decides registration: false to true adds the service listener, true
        // to false removes it, and true to true changes nothing, so it is never added twice.
        val isListening = connectionStateListening

        connectionStateListening = hasConnectionStateListeners

        if (!isListening && hasConnectionStateListeners) {
            connectivityService.addListener(this)
        } else if (isListening && !hasConnectionStateListeners) {
            connectivityService.removeListener(this)
        }

        // Every true call, repeats included, sends the current state once so that a newly added
        // script listener gets a first value.
        if (hasConnectionStateListeners) {
            notifyCurrentConnectivity()
        }
    }

    @JavascriptInterface
    fun hasLifecycleListeners(hasLifecycleListeners: Boolean) {
        logger.debug { "AppJavaScriptInterface.hasLifecycleListeners: $lifecycleListening -> $hasLifecycleListeners" }
        val wasListening = lifecycleListening
        lifecycleListening = hasLifecycleListeners

        // The first listener starts collecting; the StateFlow emits the current value at once and
        // then each new one.
        if (!wasListening && hasLifecycleListeners) {
            lifecycleState
                .onEach { event ->
                    callListeners("app.lifecycle", gson.toJson(event))
                }.catch { e ->
                    logger.error {
                        "Could not handle lifecycle event: ${e.message}"
                    }
                }.launchIn(listenerScope)
        } else if (wasListening && !hasLifecycleListeners) {
            // Cancels all children of listenerScope, which stops the lifecycle collector.
            job.cancelChildren()
        }

        // An existing collector will not emit again, so the current state is resent on the main
        // thread for the newly added script listener.
        if (wasListening && hasLifecycleListeners) {
            scope.launch(Dispatchers.Main) {
                val event = lifecycleState.value
                callListeners("app.lifecycle", gson.toJson(event))
            }
        }
    }

    @JavascriptInterface
    fun openExternally(url: String?) {
        logger.debug { "openExternally[url=$url]" }
        // Null, empty or whitespace-only URLs are ignored without any error.
        if (url.isNullOrBlank()) return
        ActivityUtils.openExternalUrl(findActivity(webView.context), url)
    }

    @JavascriptInterface
    fun performActionUrl(callbackId: String, params: String?) {
        scope.launchWithNoResult(callbackId) {
            // Malformed JSON becomes null, and a null params string also gives null from Gson, so
            // both lead to the same error below.
            val p = try {
                gson
                    .fromJson(params, ActionUrlParams::class.java)
            } catch (exception: JsonSyntaxException) {
                // No valid params provided
                null
            }

            val actionParams = p ?: throw IllegalArgumentException("No valid params provided")
            val actionUrl = actionParams.actionUrl
            if (actionUrl.isNullOrBlank()) {
                throw IllegalArgumentException("No valid actionUrl provided")
            }

            // handleActionUrl runs on the main thread; a false result is turned into a NOT_HANDLED
            // JavascriptApiException.
            withContext(Dispatchers.Main) {
                val isHandled = actionUrlManager.handleActionUrl(actionUrl.toActionUrl())
                if (!isHandled) {
                    throw JavascriptApiException(
                        "NOT_HANDLED",
                        "Action URL was not handled"
                    )
                }
            }
        }
    }

    /**
     * The field is read when each action runs, so a manager set later applies to all calls after
     * it.
     */
    fun getActionUrlManager() = actionUrlManager

    fun setActionUrlManager(actionUrlManager: ActionUrlManager) {
        this.actionUrlManager = actionUrlManager
    }
}
