/*
 * Holds three integer resource ints, each 0x7f0b plus its name's suffix.
 */
package app.res.ids;

public final class IntegerIds {
    private IntegerIds() {}

    public static int integer0002 = 0x7f0b0002;

    public static int integer0032 = 0x7f0b0032;

    public static int integer003e = 0x7f0b003e;
}
