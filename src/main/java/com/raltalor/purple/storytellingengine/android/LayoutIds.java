/*
 * Holds layout resource ids in public static int fields. Most are fixed integers, while two are
 * read from the generated R.layout class of the Android module.
 */
package com.raltalor.purple.storytellingengine.android;

public final class LayoutIds
{
    public static int layout_7f0d0042 = 2131558466;

    public static int fragmentLayout = com.raltalor.purple.android.R.layout.ste_storytelling_fragment;

    public static int layout_7f0d00c4 = 2131558596;

    public static int layout_7f0d00c5 = 2131558597;

    public static int layout_7f0d00c8 = 2131558600;

    public static int layout_7f0d00c9 = 2131558601;

    public static int STAGE_SCROLL_VIEW = com.raltalor.purple.android.R.layout.ste_stage_scroll_view;

    /**
     * The private constructor blocks instantiation.
     */
    private LayoutIds() {}
}
