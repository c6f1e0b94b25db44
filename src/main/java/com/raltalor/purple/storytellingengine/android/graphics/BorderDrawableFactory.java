package com.raltalor.purple.storytellingengine.android.graphics;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import style.BorderStyle;
import util.ColorParser;

/**
 * Makes the border drawable of a widget style; null for a style without border.
 */
public final class BorderDrawableFactory {

    private BorderDrawableFactory() {
    }

    public static BorderDrawable create(StorytellingEngine engine, BorderStyle style) {
        if (style.getBorderColor() == null || style.getBorderWidth() <= 0) {
            return null;
        }
        return new BorderDrawable(ColorParser.parseColor(style.getBorderColor()), style.getBorderWidth(),
                style.getCornerRadius());
    }
}
