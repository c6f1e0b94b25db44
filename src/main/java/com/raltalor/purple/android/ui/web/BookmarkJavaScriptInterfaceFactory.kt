package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import app.issue.pager.ContentSource
import dagger.assisted.AssistedFactory
import com.raltalor.purple.android.ui.web.bookmark.BookmarkJavaScriptInterface

@AssistedFactory
interface BookmarkJavaScriptInterfaceFactory {

    /**
     * Create instance of [BookmarkJavaScriptInterface].
     *
     * @param webView The [WebView] the interface is created for.
     * @param issuePagesPager The [ContentSource] of the issue pages.
     */
    fun create(webView: WebView, issuePagesPager: ContentSource): BookmarkJavaScriptInterface
}
