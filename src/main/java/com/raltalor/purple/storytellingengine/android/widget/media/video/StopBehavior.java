/*
 * Maps the labels that choose what fullscreen playback does at the end: pause there, or leave.
 * fromValue throws IllegalArgumentException on unknown or null labels.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

public enum StopBehavior {
    STAY_FULLSCREEN("stayFullscreen"),
    LEAVE_FULLSCREEN("leaveFullscreen");

    private final String label;

    StopBehavior(String label) {
        this.label = label;
    }

    public static StopBehavior fromValue(String label) {
        for (StopBehavior stopBehavior : values()) {
            if (stopBehavior.label.equals(label)) {
                return stopBehavior;
            }
        }
        throw new IllegalArgumentException("Unknown value " + label);
    }

}
