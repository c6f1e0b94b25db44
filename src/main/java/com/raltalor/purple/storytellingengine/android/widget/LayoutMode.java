/*
 * Layout modes, parsed from strings by case-insensitive name with underscores removed.
 */
package com.raltalor.purple.storytellingengine.android.widget;

public enum LayoutMode {
    MATCH_PARENT,
    RELATIVE,
    ABSOLUTE;

    public static LayoutMode parse(String value) {
        for (LayoutMode mode : values()) {
            if (mode.name().replace("_", "").equalsIgnoreCase(value)) {
                return mode;
            }
        }
        // Any unmatched value, including null, yields ABSOLUTE. For example, "matchParent" gives
        // MATCH_PARENT.
        return ABSOLUTE;
    }
}
