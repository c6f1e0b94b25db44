package com.raltalor.purple.storytellingengine.android;

/**
 * Global switches of the engine.
 */
public final class StorytellingConfig {

    public static boolean isRtl = false;

    public static boolean isMirrored = false;

    public static boolean clipInnerFrustum = true;

    /**
     * Whether the visibility check of fullscreen web widgets moves the rect of a view that is not visible on screen
     * to the view's global offset before it is tested against the extended viewport (the rect is otherwise left
     * in the coordinates of the parent where the intersection failed). Both switches must be on.
     */
    public static boolean OFFSET_FIX = true;

    public static boolean FORCE_OFFSET = true;

    private StorytellingConfig() {
    }
}
