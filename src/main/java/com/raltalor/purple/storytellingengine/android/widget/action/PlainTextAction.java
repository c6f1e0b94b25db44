/*
 * Holds a single string that STOpenActionUrlsAction reads as its URL, and always reports itself as
 * inline.
 */
package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * Opens an action URL (text).
 */
public class PlainTextAction extends BaseAction {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isInline() {
        return true;
    }
}
