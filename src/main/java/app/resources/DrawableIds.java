/*
 * Holds forty-five integer identifiers as public static fields on a final class whose private
 * constructor blocks instances. They form a lower-named group of twenty-six and an upper-named
 * group of nineteen, read directly by name.
 */
package app.resources;

/**
 * Final with a private constructor, so no subclass or instance can exist and all access goes
 * through the static fields.
 */
public final class DrawableIds {

  private DrawableIds() {
    // prevent instance creation
  }

  /**
   * The fields are not final, so they can be reassigned at run time and cannot serve as switch
   * case labels; the values are not contiguous, e.g. 2131230760 is followed by 2131230762.
   */
  public static int drawableLowerA = 2131230760;
  public static int drawableLowerB = 2131230762;
  public static int drawableLowerC = 2131230763;
  public static int drawableLowerD = 2131230764;
  public static int drawableLowerE = 2131230767;
  public static int drawableLowerF = 2131230768;
  public static int drawableLowerG = 2131230769;
  public static int drawableLowerH = 2131230770;
  public static int drawableLowerI = 2131230775;
  public static int drawableLowerJ = 2131230776;
  public static int drawableLowerK = 2131230777;
  public static int drawableLowerL = 2131230779;
  public static int drawableLowerM = 2131230780;
  public static int drawableLowerN = 2131230781;
  public static int drawableLowerO = 2131230784;
  public static int drawableLowerP = 2131230786;
  public static int drawableLowerQ = 2131230787;
  public static int drawableLowerR = 2131230789;
  public static int drawableLowerS = 2131230790;
  public static int drawableLowerT = 2131230791;
  public static int drawableLowerU = 2131230797;
  public static int drawableLowerV = 2131230808;
  public static int drawableLowerW = 2131230809;
  public static int drawableLowerX = 2131230810;
  public static int drawableLowerY = 2131230811;
  public static int drawableLowerZ = 2131230812;
  /**
   * The upper-named values continue above the lower-named ones, so all forty-five rise in
   * declaration order from 2131230760 to 2131230837, with gaps such as 2131230791 to 2131230797
   * that no field fills.
   */
  public static int drawableUpperA = 2131230818;
  public static int drawableUpperB = 2131230819;
  public static int drawableUpperC = 2131230820;
  public static int drawableUpperD = 2131230821;
  public static int drawableUpperE = 2131230822;
  public static int drawableUpperF = 2131230823;
  public static int drawableUpperG = 2131230824;
  public static int drawableUpperH = 2131230825;
  public static int drawableUpperI = 2131230826;
  public static int drawableUpperJ = 2131230827;
  public static int drawableUpperK = 2131230829;
  public static int drawableUpperL = 2131230830;
  public static int drawableUpperM = 2131230831;
  public static int drawableUpperN = 2131230832;
  public static int drawableUpperO = 2131230833;
  public static int drawableUpperP = 2131230834;
  public static int drawableUpperQ = 2131230835;
  public static int drawableUpperR = 2131230836;
  public static int drawableUpperS = 2131230837;
}
