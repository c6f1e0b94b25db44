/*
 * Groups eleven integer identifiers as public static fields on a final class with a private
 * constructor; since they are not final, each use reads them at run time instead of inlining them.
 */
package app.resources;

public final class DimenIds {

  private DimenIds() {
    // prevent instance creation
  }

  public static int dimenA = 2131165193;
  public static int dimenB = 2131165194;
  public static int dimenC = 2131165206;
  public static int dimenD = 2131165207;
  public static int dimenE = 2131165225;
  public static int dimenF = 2131165226;
  public static int dimenG = 2131165238;
  public static int dimenH = 2131165239;
  public static int dimenI = 2131165243;
  public static int dimenJ = 2131165244;
  public static int dimenK = 2131165245;
}
