/*
 * Holds a fixed set of integer identifiers as public static fields on a class that cannot be
 * instantiated, so other code reads them by name without creating any object.
 */
package app.resources;

/**
 * Declared final with only a private constructor, so the class can be neither subclassed nor
 * instantiated and serves only as a namespace for the fields below.
 */
public final class AttrIds {

  private AttrIds() {
    // prevent instantiation
  }

  /**
   * These fields are static but not final, so they are not compile-time constants: each use reads
   * the current value at run time, any code can reassign them, and they cannot appear as switch
   * case labels.
   */
  public static int attrUpperA = 2130968900;
  public static int attrUpperB = 2130968992;
  public static int attrUpperC = 2130969017;
  public static int attrUpperD = 2130969021;
  public static int attrUpperE = 2130969029;
  public static int attrUpperF = 2130969175;
  public static int attrUpperG = 2130969194;
  public static int attrUpperH = 2130969354;
  public static int attrUpperI = 2130969355;
  public static int attrUpperJ = 2130969532;
  public static int attrUpperK = 2130969563;
  public static int attrUpperL = 2130969592;
  public static int attrUpperM = 2130969594;
  public static int attrUpperN = 2130969633;
  public static int attrUpperO = 2130969638;
  public static int attrUpperP = 2130969698;
  public static int attrUpperQ = 2130969758;
  public static int attrUpperR = 2130969840;
  public static int attrUpperS = 2130969908;
  public static int attrUpperT = 2130969909;
  /**
   * Within each of the two groups the values rise in declaration order, and every lower-named
   * value is smaller than every upper-named one, e.g. attrLowerZ 2130968876 against attrUpperA
   * 2130968900.
   */
  public static int attrLowerA = 2130968581;
  public static int attrLowerB = 2130968582;
  public static int attrLowerC = 2130968584;
  public static int attrLowerD = 2130968585;
  public static int attrLowerE = 2130968586;
  public static int attrLowerF = 2130968587;
  public static int attrLowerG = 2130968588;
  public static int attrLowerH = 2130968589;
  public static int attrLowerI = 2130968591;
  public static int attrLowerJ = 2130968603;
  public static int attrLowerK = 2130968607;
  public static int attrLowerL = 2130968610;
  public static int attrLowerM = 2130968611;
  public static int attrLowerN = 2130968625;
  public static int attrLowerO = 2130968626;
  public static int attrLowerP = 2130968627;
  public static int attrLowerQ = 2130968655;
  public static int attrLowerR = 2130968748;
  public static int attrLowerS = 2130968777;
  public static int attrLowerT = 2130968788;
  public static int attrLowerU = 2130968844;
  public static int attrLowerV = 2130968846;
  public static int attrLowerW = 2130968848;
  public static int attrLowerX = 2130968849;
  public static int attrLowerY = 2130968850;
  public static int attrLowerZ = 2130968876;
}
