package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * Hands an action URL to the app's action URL handlers (the {@code openActionUrl} action, attribute {@code URL});
 * handled by the engine's host.
 */
public class STOpenActionUrlsAction extends PlainTextAction {

    public String getActionUrls() {
        return getText();
    }
}
