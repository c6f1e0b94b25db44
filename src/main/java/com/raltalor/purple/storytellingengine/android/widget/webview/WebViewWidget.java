/*
 * Stores a web view widget's settings as plain mutable properties: the url starts null and
 * fullscreen starts false until their setters are called.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import com.raltalor.purple.storytellingengine.android.widget.STWidget;

public class WebViewWidget extends STWidget {

    private String url;
    private boolean fullscreen;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
