package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * The interface allows to intercept URLs and requests of web widgets.
 */
public interface WebRequestInterceptor {

    /**
     * Called for each URL a web widget is about to load. If the interceptor returns true, the URL is loaded by the
     * web view itself and not passed on as an action.
     *
     * @return true if the interceptor took care of the URL, otherwise false
     */
    boolean handleUrl(String url);

    WebResourceResponse handleRequest(WebResourceRequest request);
}
