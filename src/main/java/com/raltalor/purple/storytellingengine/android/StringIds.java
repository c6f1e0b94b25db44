/*
 * Holds five string resource ids as public static ints. None is final, and the private constructor
 * blocks instantiation.
 */
package com.raltalor.purple.storytellingengine.android;

public final class StringIds
{
    public static int string_7f1401e9 = 2132017641;

    public static int string_7f1401ec = 2132017644;

    public static int string_7f140263 = 2132017763;

    public static int string_7f140264 = 2132017764;

    public static int string_7f14028e = 2132017806;

    private StringIds() {}
}
