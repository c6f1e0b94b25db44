/*
 * Nine anchor positions. parse drops underscores and hyphens on both sides and ignores case, so
 * "bottom-right" and "bottomRight" both give BOTTOM_RIGHT.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

public enum JumpToElementAlignment {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    CENTER_LEFT,
    CENTER_CENTER,
    CENTER_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT;

    public static JumpToElementAlignment parse(String value) {
        // Null, like any unmatched text, falls back to TOP_LEFT.
        if (value == null) {
            return TOP_LEFT;
        }
        for (JumpToElementAlignment alignment : values()) {
            if (alignment.name().replace("_", "").equalsIgnoreCase(value.replace("_", "").replace("-", ""))) {
                return alignment;
            }
        }
        return TOP_LEFT;
    }
}
