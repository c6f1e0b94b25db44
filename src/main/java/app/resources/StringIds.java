/*
 * Groups fifteen integer identifiers as public static fields on a final class with a private
 * constructor; they are not final, so each use reads the current value.
 */
package app.resources;

public final class StringIds {

  private StringIds() {
    // prevent instance creation
  }

  public static int stringA = 2132017153;
  public static int stringB = 2132017156;
  public static int stringC = 2132017158;
  public static int stringD = 2132017159;
  public static int stringE = 2132017160;
  public static int stringF = 2132017161;
  public static int stringG = 2132017162;
  public static int stringH = 2132017163;
  public static int stringI = 2132017164;
  public static int stringJ = 2132017165;
  public static int stringK = 2132017166;
  public static int stringL = 2132017167;
  public static int stringM = 2132017168;
  public static int stringN = 2132017169;
  public static int stringO = 2132017173;
}
