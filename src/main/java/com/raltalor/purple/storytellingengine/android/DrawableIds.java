/*
 * Holds four drawable resource ids as public static int fields, reassignable because none is
 * final.
 */
package com.raltalor.purple.storytellingengine.android;

public final class DrawableIds
{
    public static int drawable_7f08012c = 2131231020;

    public static int drawable_7f080119 = 2131231001;

    public static int drawable_7f08012b = 2131231019;

    public static int drawable_7f08011a = 2131231002;

    private DrawableIds() {}
}
