/*
 * Groups twenty-one integer identifiers as mutable public static fields on a final class that
 * cannot be instantiated, read by name.
 */
package app.resources;

public final class LayoutIds {

  private LayoutIds() {
    // prevent instance creation
  }

  public static int layoutA = 2131558400;
  public static int layoutB = 2131558402;
  public static int layoutC = 2131558403;
  public static int layoutD = 2131558405;
  public static int layoutE = 2131558406;
  public static int layoutF = 2131558407;
  public static int layoutG = 2131558411;
  public static int layoutH = 2131558412;
  public static int layoutI = 2131558413;
  public static int layoutJ = 2131558414;
  public static int layoutK = 2131558415;
  public static int layoutL = 2131558416;
  public static int layoutM = 2131558417;
  public static int layoutN = 2131558418;
  public static int layoutO = 2131558419;
  public static int layoutP = 2131558421;
  public static int layoutQ = 2131558422;
  public static int layoutR = 2131558423;
  public static int layoutS = 2131558424;
  public static int layoutT = 2131558425;
  /**
   * This value sits far above the others (2131558598 against 2131558425 just before), so a field's
   * value cannot be derived from its position in the list.
   */
  public static int layoutU = 2131558598;
}
