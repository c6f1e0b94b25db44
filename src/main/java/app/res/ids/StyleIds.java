/*
 * Holds style resource ids as static int fields with no behaviour. Every value is 0x7f15 followed
 * by the field name's hex suffix. The 0x15 type byte appears in no sibling class, so a style id
 * never equals an id from those classes.
 */
package app.res.ids;

public final class StyleIds {
    private StyleIds() {}

    public static int style0128 = 0x7f150128;

    public static int style01cf = 0x7f1501cf;

    public static int style01fd = 0x7f1501fd;

    public static int style0233 = 0x7f150233;

    public static int style023d = 0x7f15023d;

    public static int style026e = 0x7f15026e;

    public static int style037c = 0x7f15037c;

    public static int style03bd = 0x7f1503bd;

    /**
     * style03bd to style03c3 run consecutively; the next field, style03c5, leaves out entry
     * 0x03c4.
     */
    public static int style03be = 0x7f1503be;

    public static int style03bf = 0x7f1503bf;

    public static int style03c0 = 0x7f1503c0;

    public static int style03c1 = 0x7f1503c1;

    public static int style03c2 = 0x7f1503c2;

    public static int style03c3 = 0x7f1503c3;

    public static int style03c5 = 0x7f1503c5;

    public static int style03c6 = 0x7f1503c6;

    public static int style03c7 = 0x7f1503c7;

    public static int style03d8 = 0x7f1503d8;

    public static int style0408 = 0x7f150408;

    public static int style0450 = 0x7f150450;

    public static int style0452 = 0x7f150452;

    public static int style0455 = 0x7f150455;

    public static int style047f = 0x7f15047f;

    public static int style0480 = 0x7f150480;

    public static int style0488 = 0x7f150488;

    public static int style0494 = 0x7f150494;

    /**
     * Out of numeric order: style049a (0x7f15049a) is declared before style0496 (0x7f150496), so
     * the declaration order here cannot be treated as sorted.
     */
    public static int style049a = 0x7f15049a;

    public static int style0496 = 0x7f150496;

    public static int style049b = 0x7f15049b;

    public static int style04a0 = 0x7f1504a0;

    public static int style04a1 = 0x7f1504a1;

    public static int style04a2 = 0x7f1504a2;

    public static int style04a4 = 0x7f1504a4;

    public static int style04a7 = 0x7f1504a7;

    public static int style04a8 = 0x7f1504a8;

    public static int style04a9 = 0x7f1504a9;

    public static int style04c1 = 0x7f1504c1;

    public static int style04c2 = 0x7f1504c2;

    public static int style04cc = 0x7f1504cc;

    public static int style04cd = 0x7f1504cd;

    public static int style04ce = 0x7f1504ce;

    public static int style04e4 = 0x7f1504e4;

    public static int style04ec = 0x7f1504ec;

    /**
     * Highest style entry, 0x04f0, or 1264; like the others it is non-final and read at run time.
     */
    public static int style04f0 = 0x7f1504f0;
}
