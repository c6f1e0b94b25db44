package com.raltalor.purple.storytellingengine.android.widget.webview;

/**
 * Handles a URL opened from a web widget.
 */
public interface WebUrlHandler {

    /**
     * @return true if the URL was handled
     */
    boolean handleUrl(String url);
}
