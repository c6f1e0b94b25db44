/*
 * Groups eight integer identifiers as mutable public static fields on a final class with no usable
 * constructor.
 */
package app.resources;

public final class ColorIds {

  private ColorIds() {
    // prevent instance creation
  }

  public static int colorA = 2131099653;
  public static int colorB = 2131099654;
  public static int colorC = 2131099667;
  public static int colorD = 2131099668;
  public static int colorE = 2131099669;
  public static int colorF = 2131099670;
  public static int colorG = 2131099671;
  public static int colorH = 2131099672;
}
