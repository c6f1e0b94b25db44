/*
 * Publishes attribute resource ids as mutable static ints that other code reads by name; nothing
 * here computes anything. Every value has the form 0x7f04XXXX, where XXXX repeats the four hex
 * digits after attr in the field's name, so the name alone gives the number. The third byte, 0x04,
 * is shared by all fields in this class and differs from the byte used by each sibling class in
 * this package, so ids from different classes never compare equal.
 */
package app.res.ids;

/**
 * Final with a private constructor, so the class is never subclassed or instantiated and is used
 * only through its static fields.
 */
public final class AttrIds {
    private AttrIds() {}

    /**
     * Not final, so the field is not a compile-time constant: it cannot label a switch case,
     * callers read it at run time, and an assignment anywhere changes what every later reader
     * sees. Example: 0x7f040042 splits into 0x7f, type byte 0x04 and entry 0x0042, which is 66.
     */
    public static int attr0042 = 0x7f040042;

    public static int attr004f = 0x7f04004f;

    public static int attr0069 = 0x7f040069;

    public static int attr008c = 0x7f04008c;

    public static int attr008e = 0x7f04008e;

    public static int attr0090 = 0x7f040090;

    public static int attr0091 = 0x7f040091;

    public static int attr00c9 = 0x7f0400c9;

    public static int attr00d8 = 0x7f0400d8;

    public static int attr00e7 = 0x7f0400e7;

    public static int attr00eb = 0x7f0400eb;

    public static int attr010a = 0x7f04010a;

    public static int attr0110 = 0x7f040110;

    public static int attr0111 = 0x7f040111;

    public static int attr0113 = 0x7f040113;

    public static int attr0115 = 0x7f040115;

    public static int attr0123 = 0x7f040123;

    public static int attr0125 = 0x7f040125;

    public static int attr012c = 0x7f04012c;

    public static int attr0133 = 0x7f040133;

    public static int attr013a = 0x7f04013a;

    public static int attr013c = 0x7f04013c;

    public static int attr01c5 = 0x7f0401c5;

    public static int attr01c7 = 0x7f0401c7;

    public static int attr01c8 = 0x7f0401c8;

    public static int attr01c9 = 0x7f0401c9;

    public static int attr0380 = 0x7f040380;

    public static int attr0381 = 0x7f040381;

    public static int attr0383 = 0x7f040383;

    public static int attr0384 = 0x7f040384;

    public static int attr039c = 0x7f04039c;

    public static int attr039d = 0x7f04039d;

    public static int attr03a1 = 0x7f0403a1;

    public static int attr03f8 = 0x7f0403f8;

    public static int attr045b = 0x7f04045b;

    public static int attr045d = 0x7f04045d;

    public static int attr047a = 0x7f04047a;

    public static int attr047b = 0x7f04047b;

    public static int attr047c = 0x7f04047c;

    public static int attr047d = 0x7f04047d;

    public static int attr047e = 0x7f04047e;

    public static int attr047f = 0x7f04047f;

    public static int attr0480 = 0x7f040480;

    public static int attr0481 = 0x7f040481;

    public static int attr049e = 0x7f04049e;

    public static int attr04bb = 0x7f0404bb;

    public static int attr04ca = 0x7f0404ca;

    public static int attr04dc = 0x7f0404dc;

    public static int attr04e9 = 0x7f0404e9;

    public static int attr04fa = 0x7f0404fa;

    public static int attr0505 = 0x7f040505;

    public static int attr0535 = 0x7f040535;

    /**
     * Declaration order is not numeric: fields up to attr0535 ascend, then a second ascending run
     * starts here at 0x01f6, so code must look fields up by name rather than assume sorted order.
     */
    public static int attr01f6 = 0x7f0401f6;

    public static int attr0217 = 0x7f040217;

    public static int attr027c = 0x7f04027c;

    public static int attr027d = 0x7f04027d;

    public static int attr0303 = 0x7f040303;

    public static int attr0322 = 0x7f040322;

    public static int attr0323 = 0x7f040323;

    public static int attr0330 = 0x7f040330;

    public static int attr0336 = 0x7f040336;

    public static int attr0338 = 0x7f040338;

    public static int attr033b = 0x7f04033b;

    public static int attr0340 = 0x7f040340;

    public static int attr0342 = 0x7f040342;

    public static int attr0345 = 0x7f040345;

    public static int attr0346 = 0x7f040346;

    public static int attr036e = 0x7f04036e;

    public static int attr0371 = 0x7f040371;

    public static int attr0372 = 0x7f040372;

    public static int attr0374 = 0x7f040374;

    public static int attr0375 = 0x7f040375;

    public static int attr0376 = 0x7f040376;

    public static int attr0377 = 0x7f040377;

    public static int attr0378 = 0x7f040378;

    public static int attr037c = 0x7f04037c;

    public static int attr037d = 0x7f04037d;

    public static int attr037e = 0x7f04037e;

    public static int attr0539 = 0x7f040539;
}
