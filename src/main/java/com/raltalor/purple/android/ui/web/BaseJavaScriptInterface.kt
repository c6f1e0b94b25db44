package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import com.raltalor.purple.android.commons.ktx.createScope
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * Abstract class to implement behaviour needed by plugin interfaces in the web.
 */
abstract class BaseJavaScriptInterface @JvmOverloads constructor(
    /**
     * the web view used with this interface
     */
    protected val webView: WebView,
    /**
     * the dispatcher provider for this interface
     */
    protected val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider()
) : Closeable {

    /**
     * [CoroutineScope] that can be canceled
     */
    protected val scope: CoroutineScope

    /**
     * [Job] that can be cancelled
     */
    private val supervisorJob: CompletableJob = SupervisorJob()

    /**
     * [Job]s that are running in this instance of [BaseJavaScriptInterface]. Add a job to
     * identify it in [subscribeListener] for canceling it later
     */
    protected val jobs: MutableMap<String, Job> = ConcurrentHashMap()

    /*
     * Every time a javascript entity is called form the web it need to return the result there,
     * to identify which object is called when a result comes back a callbackId is used. This is
     * not important for synchronous calls as simple return value is enough, but for asynchronous
     * calls a reference is needed. Every time a asynchronous call is done a callbackId is defined
     * in the web and used to retrieve the correct callback function when the asynchronous call
     * evaluated.
     */

    /**
     * The callback of this instance of [BaseJavaScriptInterface], invoked after a callback or
     * listener has finished
     */
    private var closeCallback: (() -> Unit)? = null

    /**
     * Initialize [BaseJavaScriptInterface]
     */
    init {
        // The scope is built on supervisorJob, the job whose children cancelSupervisor cancels,
        // and on the main dispatcher, which is where coroutines launched without an explicit
        // context run.
        scope = createScope(supervisorJob, dispatcherProvider.main)
    }

    /**
     * Calls the callback function with the id [callbackId] in the web and passes [result],
     * not calling this function will result in an available Promise never resolving.
     *
     * @param callbackId the id registered previously in the web to identify the callback function.
     * @param result the payload that is passed to the web as a result of the operation that led to
     * this call back.
     */
    protected fun callCallbackWithResult(callbackId: String, result: String) {
        // After dispose sets closed, late results are dropped, so the web Promise for this
        // callbackId stays pending.
        if (!closed) {
            // result is inserted unquoted, so it must already be a JavaScript expression. For
            // callbackId 7 and result {"a":1} this gives
            // window.purple._callCallbackWithResult('7', {"a":1});
            val script = String.format(
                "window.purple._callCallbackWithResult('%s', %s);",
                callbackId,
                result
            )
            // WebView methods must be called on the UI thread, which is why the launchers switch
            // to dispatcherProvider.main before calling in here.
            this.webView.evaluateJavascript(script, null)
            // Deleting right after the call means each callbackId is settled once on the native
            // side.
            deleteCallback(callbackId)
            closeCallback?.invoke()
        }
    }

    /**
     * Calls the callback function with the id [callbackId] in the web, not calling this function
     * will result in an available Promise never resolving.
     *
     * @param callbackId the id registered previously in the web to identify the callback function.
     */
    protected fun callCallbackWithoutResult(callbackId: String) {
        // No second argument is passed, so the web callback receives undefined as its result.
        if (!closed) {
            val script = String.format(
                "window.purple._callCallbackWithResult('%s');",
                callbackId
            )
            this.webView.evaluateJavascript(script, null)
            deleteCallback(callbackId)
            closeCallback?.invoke()
        }
    }

    /**
     * Calls the callback function with the id [callbackId] in the web and passes [result],
     * not calling this function will result in an available Promise never resolving. This function
     * is different to [callCallbackWithResult] as here the callback function in the web is
     * called with an error
     *
     * @param callbackId the id registered previously in the web to identify the callback function.
     * @param result the payload that is passed to the web as a result of the operation that led to
     * this call back.
     */
    protected fun callCallbackWithError(callbackId: String, result: String) {
        if (!closed) {
            val script = String.format(
                "window.purple._callCallbackWithError('%s', %s);",
                callbackId,
                result
            )
            this.webView.evaluateJavascript(script, null)
            deleteCallback(callbackId)
            closeCallback?.invoke()
        }
    }

    /**
     * Calls the listeners registered for [type] in the web and passes [result].
     *
     * @param type the type of the listeners that should be called.
     * @param result the payload that is passed to the listeners
     */
    protected fun callListeners(type: String, result: String) {
        // Listeners stop receiving values once the interface is closed; callers are not told about
        // it.
        if (closed) {
            return
        }
        val script = String.format(
            "window.purple._callListeners('%s', %s);",
            type,
            result
        )
        this.webView.evaluateJavascript(script, null)
    }

    /**
     * Delete callback with id [callbackId]. This needs to be called when a callback is never going
     * to be called anymore to prevent errors and for clean up.
     *
     * @param callbackId the identifier of the callback that should be deleted, this id is needed so
     * that the definition in the web lives up to the state of the native counter part.
     */
    protected fun deleteCallback(callbackId: String) {
        val script = String.format(
            "window.purple._deleteCallback('%s');",
            callbackId
        )
        this.webView.evaluateJavascript(script, null)
    }

    /**
     * Forwards every value of this flow as JSON to the listeners of [key] in the web. When the flow
     * completes or fails, the entry for [key] is removed from [jobs].
     */
    protected fun <T> Flow<T>.subscribeListener(key: String): Job =
        onEach { value ->
            val json = JavaScriptApiUtil.gson.toJson(value)
            // flowOn below moves onEach, catch and onCompletion onto the io dispatcher, so gson
            // runs there and only the WebView call hops to main.
            withContext(dispatcherProvider.main) { callListeners(key, json) }
        }
            .catch { e ->
                logger.error(e) { "Exception in listener: ${e.message}" }
                // The onCompletion handler below still runs after this catch, so the removal and
                // closeCallback happen twice on failure. Removing a missing key from a
                // ConcurrentHashMap does nothing.
                jobs.remove(key)
                closeCallback?.invoke()
            }
            .onCompletion {
                // This runs on normal completion, on cancellation (cancelAll or dispose) and after
                // catch. It only removes the entry; the caller is the one that stores the returned
                // Job in jobs under key.
                jobs.remove(key)
                closeCallback?.invoke()
            }
            .flowOn(dispatcherProvider.io)
            .launchIn(scope)

    /**
     * Launches a new coroutine job that calls given [callbackId] with the result from [block]
     *
     * Returns the launched [Job]
     */
    @Suppress("TooGenericExceptionCaught")
    protected fun CoroutineScope.launchForResult(
        callbackId: String,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Any?
    ): Job = launch(context) {
        // CancellationException is an Exception too, so cancellation lands in this catch. The
        // withContext there then throws again in the cancelled coroutine, so no error callback
        // reaches the web.
        try {
            val result = block()
            // A null result serializes to the string "null", which is a valid JavaScript literal.
            val resultString = JavaScriptApiUtil.gson.toJson(result)
            withContext(dispatcherProvider.main) {
                callCallbackWithResult(callbackId, resultString)
            }
        } catch (exception: Exception) {
            logger.error(exception) {
                "Error: ${exception.message} in ${this@BaseJavaScriptInterface.javaClass.simpleName}"
            }
            //if something went wrong we try to call the callback function but with an error
            withContext(dispatcherProvider.main) {
                callCallbackWithError(
                    callbackId,
                    JavaScriptApiUtil.gson.toJson(exception.toErrorResult())
                )
            }
        }
    }

    /**
     * Launches a new coroutine job that calls given [callbackId] with result of type [String] from
     * [block]
     *
     * Returns the launched [Job]
     */
    @Suppress("TooGenericExceptionCaught")
    protected fun CoroutineScope.launchForStringResult(
        callbackId: String,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> String
    ): Job = launch(context) {
        try {
            // The string goes into the script unquoted, so it must be valid JSON. Returning
            // "\"ok\"" sends the string ok; returning "ok" would be read as a JavaScript
            // identifier.
            val jsonString = block()
            withContext(dispatcherProvider.main) {
                callCallbackWithResult(callbackId, jsonString)
            }
        } catch (exception: Exception) {
            logger.error(exception) {
                "Error: ${exception.message} in ${this@BaseJavaScriptInterface.javaClass.simpleName}"
            }
            //if something went wrong we try to call the callback function but with an error
            withContext(dispatcherProvider.main) {
                callCallbackWithError(
                    callbackId,
                    JavaScriptApiUtil.gson.toJson(exception.toErrorResult())
                )
            }
        }
    }

    /**
     * Launches a new coroutine job that calls given [callbackId]. It should be used for actions
     * that do not return any value.
     *
     * Returns the launched [Job].
     */
    @Suppress("TooGenericExceptionCaught")
    protected fun CoroutineScope.launchWithNoResult(
        callbackId: String,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ): Job = launch(context) {
        try {
            block()
            withContext(dispatcherProvider.main) {
                callCallbackWithoutResult(callbackId)
            }
        } catch (exception: Exception) {
            logger.error(exception) {
                "Error: ${exception.message} in ${this@BaseJavaScriptInterface.javaClass.simpleName}"
            }
            //if something went wrong we try to call the callback function but with an error
            withContext(dispatcherProvider.main) {
                callCallbackWithError(
                    callbackId,
                    JavaScriptApiUtil.gson.toJson(exception.toErrorResult())
                )
            }
        }
    }

    // Other names the interfaces call the launchers by
    protected fun CoroutineScope.launchWithResult(callbackId: String, block: suspend CoroutineScope.() -> Any?): Job =
        launchForResult(callbackId, block = block)

    /**
     * Like the alias above, these pass no context, so block runs on the receiver scope's
     * dispatcher.
     */
    protected fun CoroutineScope.launchAny(callbackId: String, block: suspend CoroutineScope.() -> Any?): Job =
        launchForResult(callbackId, block = block)

    protected fun CoroutineScope.executeForResult(callbackId: String, block: suspend CoroutineScope.() -> Any?): Job =
        launchForResult(callbackId, block = block)

    protected fun CoroutineScope.launchString(callbackId: String, block: suspend CoroutineScope.() -> String): Job =
        launchForStringResult(callbackId, block = block)

    protected fun CoroutineScope.launchWithoutResult(callbackId: String, block: suspend CoroutineScope.() -> Unit): Job =
        launchWithNoResult(callbackId, block = block)

    protected fun CoroutineScope.launchUnit(callbackId: String, block: suspend CoroutineScope.() -> Unit): Job =
        launchWithNoResult(callbackId, block = block)

    protected fun CoroutineScope.executeWithoutResult(callbackId: String, block: suspend CoroutineScope.() -> Unit): Job =
        launchWithNoResult(callbackId, block = block)

    protected fun CoroutineScope.launchWithCallback(callbackId: String, block: suspend CoroutineScope.() -> Unit): Job =
        launchWithNoResult(callbackId, block = block)

    protected fun CoroutineScope.launchWithCallbackResult(callbackId: String, block: suspend CoroutineScope.() -> Any?): Job =
        launchForResult(callbackId, block = block)

    /**
     * This is the same instance as scope, so cancelAll and dispose affect it too.
     */
    protected val coroutineScope: CoroutineScope get() = scope

    protected fun CoroutineScope.handleInterfaceCall(callbackId: String, block: suspend CoroutineScope.() -> Any?): Job =
        launchForResult(callbackId, block = block)

    protected fun CoroutineScope.handleInterfaceCallWithoutResult(callbackId: String, block: suspend CoroutineScope.() -> Unit): Job =
        launchWithNoResult(callbackId, block = block)

    /**
     * A simple toggle to see if the current [BaseJavaScriptInterface] instance was closed or not.
     */
    private var closed = false

    /**
     * Cancels all jobs that are running as children of the supervisor job.
     */
    private fun cancelSupervisor() {
        // Only the children are cancelled and supervisorJob stays active, so later launches in
        // scope still run.
        supervisorJob.cancelChildren()
    }

    /**
     * Cancel all running operations in this instance of [BaseJavaScriptInterface].
     */
    open fun cancelAll() {
        // closed stays false, so callbacks and listeners keep reaching the web afterwards.
        cancelSupervisor()
    }

    override fun close() {
        dispose()
    }

    /**
     * Dispose [BaseJavaScriptInterface].
     */
    open fun dispose() {
        // A cancelled scope cannot be reused, and with closed set, every call*Callback* and
        // callListeners becomes a no-op. The instance cannot be reopened.
        scope.cancel()
        closed = true
    }

    /**
     * Requires that this value is not null.
     *
     * If the value is not null, it is just returned. If the value is null, throws an
     * [IllegalArgumentException].
     */
    protected fun <T : Any> T?.requiredArgument(
        lazyMessage: () -> String = { "Required argument is missing" }
    ): T {
        // lazyMessage is evaluated only when the value is null.
        if (this != null) return this else throw IllegalArgumentException(lazyMessage())
    }

    /**
     * Requires a parsed request: throws an [IllegalArgumentException] if it is null.
     */
    protected fun <T : Any> T?.requireValue(lazyMessage: () -> String = { "No valid params provided" }): T =
        requiredArgument(lazyMessage)

    protected fun <T : Any> T?.notNullOrThrow(): T = requiredArgument { "No valid params provided" }

    /**
     * The extension requireValue compiles to the same JVM signature (value, lambda), so this
     * overload needs a different JVM name.
     */
    @JvmName("requireArgumentValue")
    protected fun <T : Any> requireValue(value: T?, lazyMessage: () -> String): T = value.requiredArgument(lazyMessage)

    protected fun <T : Any> requireNotNullArgument(value: T?): T = value.requiredArgument { "No valid params provided" }

    protected fun requireToken(value: String?, lazyMessage: () -> String): String = value.requireNotBlank(lazyMessage)

    /**
     * Requires that this value is not null and not a blank string.
     *
     * If the value is not null and not blank, it is just returned. If the value is null or blank,
     * throws an [IllegalArgumentException].
     */
    protected fun String?.requireNotBlank(lazyMessage: () -> String): String {
        // Whitespace-only strings such as "  " count as blank and are rejected.
        return if (this.isNullOrBlank()) throw IllegalArgumentException(lazyMessage()) else this
    }

    /**
     * Requires that this list is not null and contains at least one non-blank entry.
     *
     * If so, a new list with the same elements is returned.
     * Otherwise, throws an [IllegalArgumentException].
     */
    protected fun List<String>?.requireNonBlankList(lazyMessage: () -> String): List<String> {
        // This fails on null, on an empty list and on a list of only blank strings. ["", "a"]
        // passes, and the blank entry is kept in the returned copy.
        val hasNonBlank = this?.any { it.isNotBlank() } == true
        // hasNonBlank is only true when this is non-null, which is what the !! relies on.
        return if (hasNonBlank) this!!.toList() else throw IllegalArgumentException(lazyMessage())
    }

    /**
     * The companion supplies the logger used by the catch blocks above.
     */
    companion object : KLogging()
}
