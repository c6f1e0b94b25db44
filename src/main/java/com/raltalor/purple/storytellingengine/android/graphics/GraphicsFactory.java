/*
 * Builds the background and border drawables for a style and returns them as a pair, background
 * first and border second; either may be null.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import common.Pair2;
import styles.Interpolator;
import util.ColorParser;

/**
 * Makes the background and border drawables of a widget style; a style with an enabled shadow gives the
 * background a {@link ShadowDrawable} (shadow colour at the shadow opacity, offset and blur radius of the style).
 */
public final class GraphicsFactory {

    private GraphicsFactory() {
    }

    public static Pair2<Drawable, Drawable> createDrawables(StorytellingEngine engine, Interpolator style) {
        Drawable background = null;
        Drawable foreground = null;
        if (style.getBackgroundColor() != null) {
            background = new BackgroundColorDrawable(ColorParser.parseColor(style.getBackgroundColor()), style.getBorderRadius());
        }
        if (style.isShadowEnabled()) {
            // A shadow needs a carrier, so a style with a shadow but no background colour gets a
            // transparent fill that draws nothing but its shadow.
            if (background == null) {
                background = new BackgroundColorDrawable(Color.TRANSPARENT, style.getBorderRadius());
            }
            ((BackgroundColorDrawable) background).setShadowDrawable(createShadowDrawable(style));
        }
        // A border needs both a colour and a positive width.
        if (style.getBorderColor() != null && style.getBorderWidth() > 0) {
            foreground = new BorderColorDrawable(ColorParser.parseColor(style.getBorderColor()), style.getBorderWidth(),
                    style.getBorderRadius());
        }
        return new Pair2<>(background, foreground);
    }

    public static ShadowDrawable createShadowDrawable(Interpolator style) {
        int color = style.getShadowColor() != null ? ColorParser.parseColor(style.getShadowColor()) : Color.BLACK;
        // Opacity is clamped to 0..1 and scales the colour's own alpha: alpha 255 at opacity 0.4
        // gives 102, and opacity 1.5 keeps 255. With no shadow colour the shadow is black.
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, style.getShadowOpacity())));
        return new ShadowDrawable(ColorUtils.setAlphaComponent(color, alpha), style.getShadowOffsetX(),
                style.getShadowOffsetY(), style.getShadowRadius());
    }
}
