package app.resources;

public final class BoolIds {

  private BoolIds() {
    // prevent instance creation
  }

  public static int boolA = 2131034112;
}
