/*
 * Holds color resource ints of the form 0x7f06XXXX, with XXXX matching each name's suffix;
 * color0071, for instance, is 0x7f060071, entry 0x0071 or 113. The fields are non-final, so
 * callers read them at run time.
 */
package app.res.ids;

public final class ColorIds {
    private ColorIds() {}

    public static int color0071 = 0x7f060071;

    public static int color008d = 0x7f06008d;

    public static int color0091 = 0x7f060091;

    public static int color0092 = 0x7f060092;

    public static int color0093 = 0x7f060093;

    public static int color0094 = 0x7f060094;

    public static int color02fb = 0x7f0602fb;

    public static int color02fc = 0x7f0602fc;

    public static int color02fd = 0x7f0602fd;

    public static int color02fe = 0x7f0602fe;

    public static int color02ff = 0x7f0602ff;

    public static int color0304 = 0x7f060304;

    public static int color031d = 0x7f06031d;

    public static int color0338 = 0x7f060338;

    public static int color0339 = 0x7f060339;

    public static int color033c = 0x7f06033c;
}
