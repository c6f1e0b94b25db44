/*
 * Maps the configuration labels "enterFullscreen" and "stayMinimized" to constants; fromValue
 * matches exactly, case included, and throws IllegalArgumentException for unknown or null labels.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

public enum StartBehavior {
    ENTER_FULLSCREEN("enterFullscreen"),
    STAY_MINIMIZED("stayMinimized");

    private final String label;

    StartBehavior(String label) {
        this.label = label;
    }

    public static StartBehavior fromValue(String label) {
        for (StartBehavior startBehavior : values()) {
            if (startBehavior.label.equals(label)) {
                return startBehavior;
            }
        }
        throw new IllegalArgumentException("Unknown value " + label);
    }

}
