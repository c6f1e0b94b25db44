/*
 * Holds view identifiers as non-final static ints, named id plus a four-digit hex suffix. Every
 * value is 0x7f0a followed by that suffix. The 0x0a type byte is used by no sibling class, so
 * these ids never equal any id declared in the package's other classes.
 */
package app.res.ids;

public final class ViewIds {
    private ViewIds() {}

    /**
     * Example: 0x7f0a0082 splits into 0x7f, type byte 0x0a and entry 0x0082, which is 130.
     */
    public static int id0082 = 0x7f0a0082;

    public static int id008f = 0x7f0a008f;

    public static int id0091 = 0x7f0a0091;

    public static int id009a = 0x7f0a009a;

    public static int id00c2 = 0x7f0a00c2;

    public static int id00c3 = 0x7f0a00c3;

    public static int id0140 = 0x7f0a0140;

    public static int id0167 = 0x7f0a0167;

    public static int id0189 = 0x7f0a0189;

    public static int id018a = 0x7f0a018a;

    public static int id018b = 0x7f0a018b;

    public static int id018e = 0x7f0a018e;

    public static int id0190 = 0x7f0a0190;

    public static int id0191 = 0x7f0a0191;

    public static int id0193 = 0x7f0a0193;

    public static int id019a = 0x7f0a019a;

    public static int id01aa = 0x7f0a01aa;

    public static int id01ac = 0x7f0a01ac;

    public static int id01ad = 0x7f0a01ad;

    public static int id01ae = 0x7f0a01ae;

    public static int id01af = 0x7f0a01af;

    public static int id01b1 = 0x7f0a01b1;

    public static int id01b2 = 0x7f0a01b2;

    public static int id01b3 = 0x7f0a01b3;

    public static int id01b4 = 0x7f0a01b4;

    public static int id01b5 = 0x7f0a01b5;

    /**
     * id0202 and id0203 continue numerically right after id0201 at the end of the class, though
     * they are declared far apart.
     */
    public static int id0202 = 0x7f0a0202;

    public static int id0203 = 0x7f0a0203;

    public static int id0236 = 0x7f0a0236;

    public static int id0252 = 0x7f0a0252;

    public static int id025f = 0x7f0a025f;

    public static int id0260 = 0x7f0a0260;

    public static int id0299 = 0x7f0a0299;

    public static int id029a = 0x7f0a029a;

    public static int id029d = 0x7f0a029d;

    public static int id029e = 0x7f0a029e;

    public static int id029f = 0x7f0a029f;

    public static int id02a0 = 0x7f0a02a0;

    public static int id02a1 = 0x7f0a02a1;

    public static int id02a2 = 0x7f0a02a2;

    public static int id02c6 = 0x7f0a02c6;

    /**
     * Last field of the first ascending run, entry 0x02cd; the next field falls back to 0x01b6, so
     * declaration order is not numeric order.
     */
    public static int id02cd = 0x7f0a02cd;

    public static int id01b6 = 0x7f0a01b6;

    public static int id01b9 = 0x7f0a01b9;

    public static int id01ba = 0x7f0a01ba;

    public static int id01bb = 0x7f0a01bb;

    public static int id01bc = 0x7f0a01bc;

    public static int id01c0 = 0x7f0a01c0;

    public static int id01c2 = 0x7f0a01c2;

    public static int id01c6 = 0x7f0a01c6;

    public static int id01dc = 0x7f0a01dc;

    public static int id01dd = 0x7f0a01dd;

    public static int id01de = 0x7f0a01de;

    public static int id01df = 0x7f0a01df;

    public static int id01e0 = 0x7f0a01e0;

    public static int id01e1 = 0x7f0a01e1;

    /**
     * id01f6 through id0201 form twelve consecutive entries.
     */
    public static int id01f6 = 0x7f0a01f6;

    public static int id01f7 = 0x7f0a01f7;

    public static int id01f8 = 0x7f0a01f8;

    public static int id01f9 = 0x7f0a01f9;

    public static int id01fa = 0x7f0a01fa;

    public static int id01fb = 0x7f0a01fb;

    public static int id01fc = 0x7f0a01fc;

    public static int id01fd = 0x7f0a01fd;

    public static int id01fe = 0x7f0a01fe;

    public static int id01ff = 0x7f0a01ff;

    public static int id0200 = 0x7f0a0200;

    public static int id0201 = 0x7f0a0201;
}
