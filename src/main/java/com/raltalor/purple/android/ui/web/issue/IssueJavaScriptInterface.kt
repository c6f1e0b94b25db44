/*
 * Answers JavaScript calls from an issue's web view by handing the result of a block to the base
 * interface's call helpers under the caller's callback id. The three query methods build replies
 * from this object's fixed content id and content bundle: a base URL, the page list and the table
 * of contents. openFile checks a JSON parameter string, turns it into an open-file action and
 * passes that action to the issue pager fragment on the main dispatcher.
 */
package com.raltalor.purple.android.ui.web.issue

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragment
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.JavaScriptApiUtil
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction
import jsapi.BaseUrlResult
import jsapi.EventConfig
import jsapi.PagesResult
import jsapi.TocResult
import jsapi.toWebViewContent
import jsapi.toWebViewNavigationNode
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * JavaScript interface exposed to the web view of an issue.
 */
class IssueJavaScriptInterface @AssistedInject constructor(
    @Assisted webView: WebView,
    dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
    @Assisted private val contentId: String,
    @Assisted private val contentBundle: ContentBundle,
    @Assisted private val issuePagerFragment: IssuePagerFragment
) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    @JavascriptInterface
    fun getBaseUrl(callbackId: String) {
        // The block's return value goes to handleInterfaceCall together with callbackId.
        coroutineScope.handleInterfaceCall(callbackId) {
            BaseUrlResult(
                Uri.Builder()
                    .scheme("stcontent")
                    .authority(contentId)
                    .path("/")
                    .build()
                    .toString()
            )
        }
    }

    @JavascriptInterface
    fun getPages(callbackId: String) {
        coroutineScope.handleInterfaceCall(callbackId) {
            // Pages keep the order of the bundle index's contents, one converted entry per
            // content.
            PagesResult(
                contentBundle.index.contents.map { content ->
                    content.toWebViewContent()
                }
            )
        }
    }

    @JavascriptInterface
    fun getToc(callbackId: String) {
        coroutineScope.handleInterfaceCall(callbackId) {
            // If either the navigation or its node list is null, the reply holds an empty list
            // rather than failing.
            TocResult(
                ContentBundleUtils.getNavigation(contentBundle)?.navigationNodes
                    ?.map { navigationNode ->
                        navigationNode.toWebViewNavigationNode()
                    } ?: emptyList()
            )
        }
    }

    @JavascriptInterface
    fun openFile(callbackId: String, params: String?) {
        // No result object is built here; the action is handed to the fragment instead.
        coroutineScope.handleInterfaceCallWithoutResult(callbackId) {
            val eventConfig: EventConfig? = JavaScriptApiUtil.parseAs<EventConfig>(params)
            requireNotNull(eventConfig) { "No valid params provided" }
            require(!(eventConfig.url.isNullOrBlank())) { "No valid url provided" }
            // The target must be absent or match an enum entry name exactly, with the same case;
            // otherwise this throws IllegalArgumentException.
            require(eventConfig.target == null || STOpenFileAction.Target.entries.map { it.name }.contains(eventConfig.target)) {
                "No valid target provided"
            }
            require(eventConfig.mode == null || STOpenFileAction.Mode.entries.map { it.name }.contains(eventConfig.mode)) {
                "No valid mode provided"
            }
            val stOpenFileAction = STOpenFileAction()
            stOpenFileAction.path = eventConfig.url
            // Each option that is left out gets a default: INTERNAL target, MODAL mode, no
            // toolbar, animated, no preview and no window reuse.
            stOpenFileAction.target = eventConfig.target?.let { STOpenFileAction.Target.parse(it) } ?: STOpenFileAction.Target.INTERNAL
            stOpenFileAction.mode = eventConfig.mode?.let { STOpenFileAction.Mode.parse(it) } ?: STOpenFileAction.Mode.MODAL
            stOpenFileAction.isShowToolbar = eventConfig.showToolbar ?: false
            stOpenFileAction.isAnimated = eventConfig.animated ?: true
            stOpenFileAction.isPreview = eventConfig.preview ?: false
            stOpenFileAction.isReuseWindow = eventConfig.reuseWindow ?: false
            // Switches to the main dispatcher because the fragment's work belongs on the Android
            // main thread.
            withContext(dispatcherProvider.main) {
                issuePagerFragment.onStorytellingAction(stOpenFileAction)
            }
        }
    }

    companion object : KLogging()
}
