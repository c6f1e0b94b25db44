package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.content.Context;

/**
 * Holds the scripts that web widgets inject into their pages.
 */
public class JavascriptManager {

    private final Context context;

    public JavascriptManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
