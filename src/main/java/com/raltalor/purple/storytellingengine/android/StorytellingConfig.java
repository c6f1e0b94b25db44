package com.raltalor.purple.storytellingengine.android;

/**
 * Global switches of the engine.
 */
public final class StorytellingConfig {

    public static boolean isRtl = false;

    public static boolean isMirrored = false;

    public static boolean clipInnerFrustum = true;

    private StorytellingConfig() {
    }
}
