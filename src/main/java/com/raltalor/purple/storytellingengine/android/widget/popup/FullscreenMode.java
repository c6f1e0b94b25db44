/*
 * Parses by the name without underscores, ignoring case: "fillToWidth" gives FILL_TO_WIDTH, but
 * "fill_to_width", null or unknown text gives OFF.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

public enum FullscreenMode {
    OFF,
    FILL_INSIDE,
    FILL_TO_WIDTH;

    public static FullscreenMode parse(String value) {
        for (FullscreenMode mode : values()) {
            if (mode.name().replace("_", "").equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return OFF;
    }
}
