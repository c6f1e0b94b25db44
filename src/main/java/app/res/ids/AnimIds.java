/*
 * Holds four animation resource ints whose values share prefix 0x7f01 and follow their names.
 */
package app.res.ids;

public final class AnimIds {
    private AnimIds() {}

    public static int anim001d = 0x7f01001d;

    public static int anim001e = 0x7f01001e;

    public static int anim001f = 0x7f01001f;

    public static int anim0020 = 0x7f010020;
}
