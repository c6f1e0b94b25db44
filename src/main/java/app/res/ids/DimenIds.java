/*
 * Exposes dimension resource ids as static int fields for lookup by name, with no logic of its
 * own. Each value is 0x7f07 followed by the four hex digits of the field name's suffix. The 0x07
 * type byte keeps these values apart from the ids in the sibling classes of this package.
 */
package app.res.ids;

/**
 * Cannot be instantiated or extended, being a final class with a private constructor, so only the
 * static fields are ever used.
 */
public final class DimenIds {
    private DimenIds() {}

    /**
     * Worked split of the first value: 0x7f070065 gives top byte 0x7f, type byte 0x07 and entry
     * 0x0065, which is 101 in decimal; the next two fields sit at entries 102 and 103.
     */
    public static int dimen0065 = 0x7f070065;

    public static int dimen0066 = 0x7f070066;

    public static int dimen0067 = 0x7f070067;

    /**
     * Entries need not be contiguous: after 0x0067 the next field jumps to 0x006c, so an entry
     * cannot be derived by adding one to a neighbouring field.
     */
    public static int dimen006c = 0x7f07006c;

    public static int dimen006d = 0x7f07006d;

    public static int dimen006f = 0x7f07006f;

    public static int dimen0070 = 0x7f070070;

    public static int dimen0074 = 0x7f070074;

    public static int dimen0078 = 0x7f070078;

    public static int dimen0079 = 0x7f070079;

    public static int dimen007e = 0x7f07007e;

    public static int dimen0084 = 0x7f070084;

    public static int dimen008d = 0x7f07008d;

    public static int dimen008e = 0x7f07008e;

    public static int dimen0091 = 0x7f070091;

    public static int dimen0093 = 0x7f070093;

    public static int dimen0094 = 0x7f070094;

    public static int dimen00f7 = 0x7f0700f7;

    public static int dimen00f8 = 0x7f0700f8;

    public static int dimen00f9 = 0x7f0700f9;

    public static int dimen00fa = 0x7f0700fa;

    public static int dimen00fb = 0x7f0700fb;

    public static int dimen00fc = 0x7f0700fc;

    public static int dimen00fd = 0x7f0700fd;

    public static int dimen0100 = 0x7f070100;

    public static int dimen0104 = 0x7f070104;

    /**
     * Entries 0x0283 through 0x028c form an unbroken run of ten consecutive values, 0x7f070283 to
     * 0x7f07028c.
     */
    public static int dimen0283 = 0x7f070283;

    public static int dimen0284 = 0x7f070284;

    public static int dimen0285 = 0x7f070285;

    public static int dimen0286 = 0x7f070286;

    public static int dimen0287 = 0x7f070287;

    public static int dimen0288 = 0x7f070288;

    public static int dimen0289 = 0x7f070289;

    public static int dimen028a = 0x7f07028a;

    public static int dimen028b = 0x7f07028b;

    public static int dimen028c = 0x7f07028c;

    public static int dimen029c = 0x7f07029c;

    public static int dimen029d = 0x7f07029d;

    public static int dimen02a5 = 0x7f0702a5;

    public static int dimen02a6 = 0x7f0702a6;

    public static int dimen02a8 = 0x7f0702a8;

    public static int dimen02ad = 0x7f0702ad;

    public static int dimen02ae = 0x7f0702ae;

    public static int dimen02ce = 0x7f0702ce;

    public static int dimen02cf = 0x7f0702cf;

    public static int dimen02d1 = 0x7f0702d1;

    public static int dimen02d5 = 0x7f0702d5;

    public static int dimen02d6 = 0x7f0702d6;

    public static int dimen02d7 = 0x7f0702d7;

    public static int dimen02e3 = 0x7f0702e3;

    public static int dimen02e4 = 0x7f0702e4;

    public static int dimen02e5 = 0x7f0702e5;

    public static int dimen035b = 0x7f07035b;

    /**
     * Last field of the first ascending run, 0x7f070360; the field after it drops back to entry
     * 0x0106.
     */
    public static int dimen0360 = 0x7f070360;

    /**
     * A second ascending run begins here and ends at dimen035a, so the declaration order as a
     * whole is not sorted by value, and code that needs order must sort the values itself.
     */
    public static int dimen0106 = 0x7f070106;

    public static int dimen0115 = 0x7f070115;

    public static int dimen0138 = 0x7f070138;

    public static int dimen013a = 0x7f07013a;

    public static int dimen013c = 0x7f07013c;

    public static int dimen013d = 0x7f07013d;

    public static int dimen0198 = 0x7f070198;

    public static int dimen0209 = 0x7f070209;

    public static int dimen020a = 0x7f07020a;

    public static int dimen021c = 0x7f07021c;

    public static int dimen021e = 0x7f07021e;

    public static int dimen0227 = 0x7f070227;

    public static int dimen0228 = 0x7f070228;

    public static int dimen022b = 0x7f07022b;

    public static int dimen022e = 0x7f07022e;

    public static int dimen023b = 0x7f07023b;

    public static int dimen023c = 0x7f07023c;

    public static int dimen023d = 0x7f07023d;

    public static int dimen023e = 0x7f07023e;

    public static int dimen023f = 0x7f07023f;

    public static int dimen0240 = 0x7f070240;

    public static int dimen0273 = 0x7f070273;

    public static int dimen0274 = 0x7f070274;

    public static int dimen0275 = 0x7f070275;

    public static int dimen027b = 0x7f07027b;

    public static int dimen027e = 0x7f07027e;

    public static int dimen02e6 = 0x7f0702e6;

    public static int dimen02e7 = 0x7f0702e7;

    public static int dimen02fd = 0x7f0702fd;

    public static int dimen02ff = 0x7f0702ff;

    public static int dimen0311 = 0x7f070311;

    public static int dimen031c = 0x7f07031c;

    public static int dimen031d = 0x7f07031d;

    public static int dimen031e = 0x7f07031e;

    public static int dimen0329 = 0x7f070329;

    public static int dimen032b = 0x7f07032b;

    public static int dimen0330 = 0x7f070330;

    public static int dimen0335 = 0x7f070335;

    public static int dimen033b = 0x7f07033b;

    public static int dimen033e = 0x7f07033e;

    public static int dimen0340 = 0x7f070340;

    public static int dimen0344 = 0x7f070344;

    public static int dimen0345 = 0x7f070345;

    public static int dimen0346 = 0x7f070346;

    public static int dimen0347 = 0x7f070347;

    public static int dimen0348 = 0x7f070348;

    public static int dimen0349 = 0x7f070349;

    public static int dimen034b = 0x7f07034b;

    public static int dimen0351 = 0x7f070351;

    public static int dimen0358 = 0x7f070358;

    public static int dimen0359 = 0x7f070359;

    /**
     * Being non-final, this and every other field here is not a constant expression and so cannot
     * serve as a switch case label.
     */
    public static int dimen035a = 0x7f07035a;
}
