/*
 * Holds one theme resource id in a non-final static field.
 */
package com.raltalor.purple.storytellingengine.android;

public final class ThemeIds
{
    public static int theme_7f150296 = 2132083350;

    private ThemeIds() {}
}
