/*
 * Holds one resource int, 0x7f120002, whose type byte 0x12 no sibling class uses.
 */
package app.res.ids;

public final class MiscIds {
    private MiscIds() {}

    public static int resource0002 = 0x7f120002;
}
