/*
 * Holds drawable resource ints of the form 0x7f08XXXX, with XXXX matching each name's suffix,
 * declared in ascending order; drawable00af, for example, is 0x7f0800af, entry 175. The fields are
 * non-final and are read at run time.
 */
package app.res.ids;

public final class DrawableIds {
    private DrawableIds() {}

    public static int drawable00af = 0x7f0800af;

    public static int drawable010b = 0x7f08010b;

    public static int drawable0128 = 0x7f080128;

    public static int drawable0132 = 0x7f080132;

    public static int drawable013f = 0x7f08013f;

    public static int drawable0141 = 0x7f080141;

    public static int drawable0152 = 0x7f080152;

    public static int drawable0153 = 0x7f080153;

    public static int drawable0154 = 0x7f080154;

    public static int drawable015d = 0x7f08015d;

    public static int drawable015e = 0x7f08015e;

    public static int drawable0160 = 0x7f080160;

    public static int drawable0166 = 0x7f080166;

    public static int drawable0176 = 0x7f080176;
}
