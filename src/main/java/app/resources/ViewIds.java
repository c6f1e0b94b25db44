/*
 * Holds forty-seven integer identifiers as public static fields on a final class whose private
 * constructor blocks instances. They are split into a lower-named group of twenty-six and an
 * upper-named group of twenty-one, and every value rises in declaration order.
 */
package app.resources;

/**
 * Final with a private constructor, so the class serves only as a namespace and can be neither
 * subclassed nor instantiated.
 */
public final class ViewIds {

  private ViewIds() {
    // prevent instance creation
  }

  /**
   * Static but not final, so these are not compile-time constants: other code reads the current
   * value at run time, may reassign it, and cannot use it as a switch case label.
   */
  public static int viewLowerA = 2131361845;
  public static int viewLowerB = 2131361846;
  public static int viewLowerC = 2131361847;
  public static int viewLowerD = 2131361850;
  public static int viewLowerE = 2131361851;
  public static int viewLowerF = 2131361853;
  public static int viewLowerG = 2131361858;
  public static int viewLowerH = 2131361860;
  public static int viewLowerI = 2131361861;
  public static int viewLowerJ = 2131361866;
  public static int viewLowerK = 2131361870;
  public static int viewLowerL = 2131361917;
  public static int viewLowerM = 2131361963;
  public static int viewLowerN = 2131361964;
  public static int viewLowerO = 2131361973;
  public static int viewLowerP = 2131361974;
  public static int viewLowerQ = 2131361980;
  public static int viewLowerR = 2131361981;
  public static int viewLowerS = 2131362019;
  public static int viewLowerT = 2131362081;
  public static int viewLowerU = 2131362121;
  public static int viewLowerV = 2131362132;
  public static int viewLowerW = 2131362140;
  public static int viewLowerX = 2131362172;
  public static int viewLowerY = 2131362317;
  public static int viewLowerZ = 2131362366;
  /**
   * The upper-named group starts one above viewLowerZ (2131362366 then 2131362367) and keeps
   * rising, with gaps such as 2131362379 to 2131362389 that no field fills.
   */
  public static int viewUpperA = 2131362367;
  public static int viewUpperB = 2131362368;
  public static int viewUpperC = 2131362372;
  public static int viewUpperD = 2131362373;
  public static int viewUpperE = 2131362374;
  public static int viewUpperF = 2131362375;
  public static int viewUpperG = 2131362376;
  public static int viewUpperH = 2131362377;
  public static int viewUpperI = 2131362378;
  public static int viewUpperJ = 2131362379;
  public static int viewUpperK = 2131362389;
  public static int viewUpperL = 2131362404;
  public static int viewUpperM = 2131362412;
  public static int viewUpperN = 2131362430;
  public static int viewUpperO = 2131362431;
  public static int viewUpperP = 2131362453;
  public static int viewUpperQ = 2131362454;
  public static int viewUpperR = 2131362470;
  public static int viewUpperS = 2131362471;
  public static int viewUpperT = 2131362472;
  public static int viewUpperU = 2131362477;
}
