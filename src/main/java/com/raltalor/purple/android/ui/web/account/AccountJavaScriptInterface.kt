/*
 * Exposes account operations to JavaScript running in a WebView. Each @JavascriptInterface method
 * takes a callbackId, launches its work in the scope inherited from BaseJavaScriptInterface, and
 * calls AccountService. Arguments arrive as JSON strings and are parsed into request models before
 * any service call. Service exceptions are turned into JavascriptApiException with fixed string
 * codes such as NOT_LOGGED_IN, so the page sees stable codes rather than Kotlin exception types.
 */
package com.raltalor.purple.android.ui.web.account

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.raltalor.purple.android.account.AccountService
import com.raltalor.purple.android.account.AlreadyLoggedInException
import com.raltalor.purple.android.account.AssignLocalPurchasesErrorCause
import com.raltalor.purple.android.account.AssignLocalPurchasesFailedException
import com.raltalor.purple.android.account.AssignmentMode
import com.raltalor.purple.android.account.NotLoggedInException
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.JavascriptApiException
import com.raltalor.purple.android.ui.web.model.AssignLocalPurchasesRequest
import com.raltalor.purple.android.ui.web.model.LoginRequest
import com.raltalor.purple.android.ui.web.model.UserDataResponse
import com.raltalor.purple.android.ui.web.parseAs
import mu.KLogging
/**
 * dispatcherProvider defaults to DefaultDispatcherProvider and is handed to the base class, so
 * another provider can be passed to change which dispatchers the launched work uses.
 */
internal class AccountJavaScriptInterface(
    webView: WebView,
    dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
    private val accountService: AccountService,
) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    @JavascriptInterface
    fun assignLocalPurchases(callbackId: String, requestJsonString: String) = scope.launchWithCallback(callbackId) {
        // parseAs yields a nullable request, and a null result is rejected here before mode or
        // service are touched.
        val request = requireNotNullArgument(parseAs<AssignLocalPurchasesRequest>(requestJsonString))
        val mode = requireValue(request.mode) { "No valid mode provided" }
        // The when is exhaustive over the web-facing enum, so adding a constant to
        // AssignLocalPurchasesMode fails to compile until it is mapped here.
        val assignmentMode = when (mode) {
            AssignLocalPurchasesMode.UNASSIGNED -> AssignmentMode.UNASSIGNED
            AssignLocalPurchasesMode.REASSIGN -> AssignmentMode.REASSIGN
            AssignLocalPurchasesMode.ASSIGN -> AssignmentMode.ASSIGN
        }
        try {
            accountService.assignLocalPurchases(assignmentMode)
        } catch (e: NotLoggedInException) {
            throw JavascriptApiException("NOT_LOGGED_IN")
        } catch (e: AssignLocalPurchasesFailedException) {
            // Each cause becomes a code of the same name, for example UNSUPPORTED_ACCOUNT_TOKEN,
            // and the original exception is kept as the cause, with its message or an empty
            // string.
            val errorCode = when (e.errorCause) {
                AssignLocalPurchasesErrorCause.INVALID_ACCOUNT_TOKEN -> "INVALID_ACCOUNT_TOKEN"
                AssignLocalPurchasesErrorCause.UNSUPPORTED_ACCOUNT_TOKEN -> "UNSUPPORTED_ACCOUNT_TOKEN"
                AssignLocalPurchasesErrorCause.UNKNOWN -> "UNKNOWN"
            }
            throw JavascriptApiException(errorCode, e.message.orEmpty(), e)
        }
    }

    @JavascriptInterface
    fun getUserData(callbackId: String) = scope.launchWithResult(callbackId) {
        val userData = accountService.getUserData()
        // A null result from getUserData still produces a response, with a null userId, rather
        // than an error.
        UserDataResponse(userData?.userId)
    }

    @JavascriptInterface
    fun login(callbackId: String, requestJsonString: String) = scope.launchWithCallback(callbackId) {
        val request = requireNotNullArgument(parseAs<LoginRequest>(requestJsonString))
        val token = requireToken(request.token) { "No valid token provided" }
        try {
            // Only AlreadyLoggedInException is mapped to a code; any other exception from login
            // propagates unchanged out of the launched block.
            accountService.login(token)
        } catch (e: AlreadyLoggedInException) {
            throw JavascriptApiException("ALREADY_LOGGED_IN")
        }
    }

    @JavascriptInterface
    fun logout(callbackId: String) = scope.launchWithCallback(callbackId) {
        try {
            accountService.logout()
        } catch (e: NotLoggedInException) {
            throw JavascriptApiException("NOT_LOGGED_IN")
        }
    }

    /**
     * The companion object gives the class a KLogging logger.
     */
    companion object : KLogging()
}
