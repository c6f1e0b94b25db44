/*
 * Groups five integer identifiers as mutable public static fields on a non-instantiable final
 * class.
 */
package app.resources;

public final class StyleIds {

  private StyleIds() {
    // prevent instance creation
  }

  public static int styleA = 2132082908;
  public static int styleB = 2132083225;
  public static int styleC = 2132083331;
  public static int styleD = 2132083343;
  public static int styleE = 2132083344;
}
