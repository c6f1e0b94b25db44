package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * Jumps to the page of the content with the id {@link #getPageId()} (the {@code jumpToPage} action, attribute
 * {@code pageID}); handled by the engine's host.
 */
public class STJumpToPageAction extends StringAction {

    public String getPageId() {
        return getValue();
    }
}
