/*
 * Holds resource ints with prefix 0x7f02, where each value's low 16 bits equal the name's hex
 * suffix; for example animator0019 is 0x7f020019.
 */
package app.res.ids;

public final class AnimatorIds {
    private AnimatorIds() {}

    public static int animator0019 = 0x7f020019;

    public static int animator001a = 0x7f02001a;

    public static int animator001b = 0x7f02001b;

    public static int animator001c = 0x7f02001c;

    public static int animator001e = 0x7f02001e;

    public static int animator001f = 0x7f02001f;

    public static int animator0020 = 0x7f020020;

    public static int animator0021 = 0x7f020021;
}
