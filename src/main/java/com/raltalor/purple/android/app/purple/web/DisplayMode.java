/*
 * Display modes for web content, with a parser that falls back to EMBEDDED.
 */
package com.raltalor.purple.android.app.purple.web;

import android.text.TextUtils;

import java.util.Locale;

public enum DisplayMode {
    EMBEDDED,
    MODAL;

    /**
     * Null or empty input gives EMBEDDED. Other text is upper-cased with the root locale, so
     * "modal" gives MODAL. An unknown name makes valueOf throw IllegalArgumentException.
     */
    public static DisplayMode parse(String string) {
        if (TextUtils.isEmpty(string)) {
            return EMBEDDED;
        }
        return DisplayMode.valueOf(string.toUpperCase(Locale.ROOT));
    }
}
