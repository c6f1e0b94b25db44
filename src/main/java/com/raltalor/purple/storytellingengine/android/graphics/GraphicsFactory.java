package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import common.Pair2;
import styles.Interpolator;

/**
 * Makes the background and border drawables of a widget style.
 */
public final class GraphicsFactory {

    private GraphicsFactory() {
    }

    public static Pair2<Drawable, Drawable> createDrawables(StorytellingEngine engine, Interpolator style) {
        Drawable background = null;
        Drawable foreground = null;
        if (style.getBackgroundColor() != null) {
            background = new BackgroundColorDrawable(Color.parseColor(style.getBackgroundColor()), style.getBorderRadius());
        }
        if (style.getBorderColor() != null && style.getBorderWidth() > 0) {
            foreground = new BorderColorDrawable(Color.parseColor(style.getBorderColor()), style.getBorderWidth(),
                    style.getBorderRadius());
        }
        return new Pair2<>(background, foreground);
    }
}
