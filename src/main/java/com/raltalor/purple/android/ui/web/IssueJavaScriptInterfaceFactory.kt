package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragment
import com.raltalor.purple.android.ui.web.issue.IssueJavaScriptInterface

@AssistedFactory
interface IssueJavaScriptInterfaceFactory {

    /**
     * Create instance of [IssueJavaScriptInterface].
     *
     * @param webView The [WebView] the interface is created for.
     * @param contentId The content ID of the issue.
     * @param contentBundle The [ContentBundle] of the issue.
     * @param issuePagerFragment The [IssuePagerFragment] of the issue.
     */
    fun create(webView: WebView, contentId: String, contentBundle: ContentBundle, issuePagerFragment: IssuePagerFragment): IssueJavaScriptInterface
}
