package com.raltalor.purple.storytellingengine.android.widget.media.video;

/**
 * The possible fullscreen orientation modes, each identified by its string value:
 * <code>dynamic</code>, <code>portrait</code>, <code>landscape</code> and <code>match_app</code>.
 */
public enum FullscreenOrientationMode {
  DYNAMIC("dynamic"),

  PORTRAIT("portrait"),

  LANDSCAPE("landscape"),

  MATCH_APP("match_app");

  private final String value;

  FullscreenOrientationMode(String value) {
    this.value = value;
  }

  public static FullscreenOrientationMode fromValue(String value) {
    for (FullscreenOrientationMode mode : FullscreenOrientationMode.values()) {
      if (mode.value.equals(value)) {
        return mode;
      }
    }
    throw new IllegalArgumentException("Unknown value " + value);
  }
}
