package com.raltalor.purple.storytellingengine.android;

public final class StyleIds
{
    public static int style_7f130011 = 2131951633;

    public static int style_7f130025 = 2131951653;

    /**
     * The purple JavaScript interface script of the storytelling web views.
     */
    public static int PURPLE_INTERFACE = com.raltalor.purple.android.R.raw.ste_purple_interface;

    private StyleIds() {}
}
