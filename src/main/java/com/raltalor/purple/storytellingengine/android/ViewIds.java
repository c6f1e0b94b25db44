/*
 * Holds view ids for lookups. The frame layout and progress bar ids come from R.id of the Android
 * module, and the rest are fixed integers.
 */
package com.raltalor.purple.storytellingengine.android;

public final class ViewIds
{
    /**
     * Not final, so each read picks up any value assigned at runtime.
     */
    public static int frameLayoutId = com.raltalor.purple.android.R.id.ste_frame_layout;

    public static int progressBarId = com.raltalor.purple.android.R.id.ste_progress_bar;

    public static int view_7f0a00b4 = 2131361972;

    public static int view_7f0a00e8 = 2131362024;

    public static int view_7f0a013f = 2131362111;

    public static int view_7f0a0141 = 2131362113;

    public static int view_7f0a0142 = 2131362114;

    public static int view_7f0a019e = 2131362206;

    public static int view_7f0a0216 = 2131362326;

    public static int view_7f0a0217 = 2131362327;

    public static int view_7f0a024d = 2131362381;

    public static int view_7f0a02a4 = 2131362468;

    public static int view_7f0a02a5 = 2131362469;

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private ViewIds() {}
}
