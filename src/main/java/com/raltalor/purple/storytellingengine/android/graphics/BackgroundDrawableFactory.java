package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.drawable.Drawable;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import style.BorderStyle;
import util.ColorParser;

/**
 * Makes the background drawable of a widget style; null for a style without background colour.
 */
public final class BackgroundDrawableFactory {

    private BackgroundDrawableFactory() {
    }

    public static Drawable create(StorytellingEngine engine, BorderStyle style) {
        if (style.getBackgroundColor() == null) {
            return null;
        }
        return new BackgroundColorDrawable(ColorParser.parseColor(style.getBackgroundColor()), style.getCornerRadius());
    }
}
