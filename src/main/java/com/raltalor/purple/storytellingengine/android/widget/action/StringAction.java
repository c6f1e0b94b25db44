package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * Jumps to the page with the id value.
 */
public class StringAction extends BaseAction {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isInline() {
        return true;
    }
}
