/*
 * A plain holder of one string and two flags that STOpenActionUrlAction reads under other names:
 * the text as the action URL, highlighted as open externally and hidden as immersive mode.
 */
package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * Opens a URL (text); highlighted = open externally, hidden = immersive mode.
 */
public class FlagAction extends BaseAction {

    private String text;
    private boolean highlighted;
    private boolean hidden;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Always inline, and subclasses that don't override this inherit that.
     */
    @Override
    public boolean isInline() {
        return true;
    }
}
