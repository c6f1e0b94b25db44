/*
 * Fills its bounds with a rounded rectangle in one paint colour, scaling the corner radius by a
 * factor that it also passes on to an attached shadow. Callers change the colour with setColor and
 * restore the constructor colour with reset; each change invalidates the drawable so it redraws.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fills the bounds with a colour, with corners rounded by the radius times the current scale.
 * A widget style with a shadow gives it a {@link ShadowDrawable}, drawn behind the fill while visible.
 */
public class BackgroundColorDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Kept apart from the paint so reset can return to it after setColor or setAlpha changed the
     * paint.
     */
    private final int initialColor;
    private final float cornerRadius;
    private float scale = 1f;
    private ShadowDrawable shadowDrawable;

    public BackgroundColorDrawable(int color, float cornerRadius) {
        this.initialColor = color;
        this.cornerRadius = cornerRadius;
        paint.setColor(color);
    }

    public ShadowDrawable getShadowDrawable() {
        return shadowDrawable;
    }

    public void setShadowDrawable(ShadowDrawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
        if (shadowDrawable != null) {
            // Passes the current scale on, so a shadow attached after setScale still matches the
            // fill.
            shadowDrawable.setScaleFactor(scale);
        }
        invalidateSelf();
    }

    public int getColor() { return paint.getColor(); }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setScale(float scale) {
        this.scale = scale;
        if (shadowDrawable != null) {
            shadowDrawable.setScaleFactor(scale);
        }
        invalidateSelf();
    }

    /**
     * Goes back to the colour the drawable was made with.
     */
    public void reset() {
        setColor(initialColor);
    }

    @Override
    public void draw(Canvas canvas) {
        if (shadowDrawable != null && shadowDrawable.isVisible()) {
            // The shadow takes these bounds on every draw so it follows resizes, and it is drawn
            // first so the fill covers it.
            shadowDrawable.setBounds(getBounds());
            shadowDrawable.draw(canvas);
        }
        rect.set(getBounds());
        // For example a radius of 8 at scale 1.5 gives 12-pixel corners.
        float radius = cornerRadius * scale;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
