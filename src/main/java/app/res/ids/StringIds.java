/*
 * Holds string resource ids as non-final static ints, declared in ascending order. Each value is
 * 0x7f14 plus the hex suffix of its name, so string0053 is 0x7f140053. Because the fields are not
 * final, they are read at run time and cannot label switch cases.
 */
package app.res.ids;

public final class StringIds {
    private StringIds() {}

    /**
     * Entries 0x0053 to 0x0056 are consecutive; the next field jumps to 0x0065, which is 101.
     */
    public static int string0053 = 0x7f140053;

    public static int string0054 = 0x7f140054;

    public static int string0055 = 0x7f140055;

    public static int string0056 = 0x7f140056;

    public static int string0065 = 0x7f140065;

    public static int string0066 = 0x7f140066;

    public static int string0067 = 0x7f140067;

    public static int string0068 = 0x7f140068;

    public static int string00ef = 0x7f1400ef;

    public static int string0128 = 0x7f140128;

    public static int string0143 = 0x7f140143;

    public static int string0158 = 0x7f140158;

    public static int string0176 = 0x7f140176;

    public static int string0177 = 0x7f140177;

    public static int string0178 = 0x7f140178;

    public static int string018a = 0x7f14018a;

    public static int string0193 = 0x7f140193;

    public static int string0194 = 0x7f140194;

    public static int string0195 = 0x7f140195;

    public static int string0196 = 0x7f140196;

    public static int string0197 = 0x7f140197;

    public static int string0198 = 0x7f140198;

    public static int string01a3 = 0x7f1401a3;

    public static int string01a4 = 0x7f1401a4;

    public static int string01a9 = 0x7f1401a9;

    public static int string01aa = 0x7f1401aa;

    public static int string01b2 = 0x7f1401b2;

    public static int string01b9 = 0x7f1401b9;

    public static int string01ba = 0x7f1401ba;

    public static int string01bb = 0x7f1401bb;

    public static int string01bc = 0x7f1401bc;

    public static int string01bd = 0x7f1401bd;

    public static int string01e4 = 0x7f1401e4;

    /**
     * Highest string entry here, 0x025d, which is 605 in decimal.
     */
    public static int string025d = 0x7f14025d;
}
