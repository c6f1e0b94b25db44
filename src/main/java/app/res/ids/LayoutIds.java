/*
 * Holds layout resource ids as non-final static int fields, listed in ascending order. Each value
 * is 0x7f0d followed by the name's four-digit hex suffix, and no other class in this package uses
 * the 0x0d type byte.
 */
package app.res.ids;

public final class LayoutIds {
    private LayoutIds() {}

    /**
     * Example: 0x7f0d0024 has entry 0x0024, or 36; the run through layout0032 skips 0x0025, 0x0027
     * and 0x002a, so adjacent fields need not differ by one.
     */
    public static int layout0024 = 0x7f0d0024;

    public static int layout0026 = 0x7f0d0026;

    public static int layout0028 = 0x7f0d0028;

    public static int layout0029 = 0x7f0d0029;

    public static int layout002b = 0x7f0d002b;

    public static int layout002c = 0x7f0d002c;

    public static int layout002d = 0x7f0d002d;

    public static int layout002e = 0x7f0d002e;

    public static int layout002f = 0x7f0d002f;

    public static int layout0030 = 0x7f0d0030;

    public static int layout0031 = 0x7f0d0031;

    public static int layout0032 = 0x7f0d0032;

    public static int layout006c = 0x7f0d006c;

    public static int layout006d = 0x7f0d006d;

    public static int layout006e = 0x7f0d006e;

    public static int layout0070 = 0x7f0d0070;

    public static int layout0071 = 0x7f0d0071;

    public static int layout0072 = 0x7f0d0072;

    public static int layout007d = 0x7f0d007d;

    public static int layout007e = 0x7f0d007e;

    public static int layout007f = 0x7f0d007f;

    public static int layout0081 = 0x7f0d0081;

    public static int layout0083 = 0x7f0d0083;

    public static int layout0086 = 0x7f0d0086;

    public static int layout0087 = 0x7f0d0087;

    public static int layout0088 = 0x7f0d0088;

    public static int layout008a = 0x7f0d008a;

    public static int layout008c = 0x7f0d008c;

    public static int layout008d = 0x7f0d008d;

    public static int layout0095 = 0x7f0d0095;

    public static int layout0096 = 0x7f0d0096;
}
