/*
 * Strokes a rounded rectangle inside its bounds, with the stroke width and corner radius both
 * multiplied by a scale set from outside. The width is applied to the paint at draw time because
 * it depends on that scale.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a border of the given width (times the current scale) inside the bounds.
 */
public class BorderColorDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float borderWidth;
    private final float cornerRadius;
    private float scale = 1f;

    public BorderColorDrawable(int color, float borderWidth, float cornerRadius) {
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
    }

    public int getColor() { return paint.getColor(); }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float width = borderWidth * scale;
        // A scaled width of zero or less draws nothing.
        if (width <= 0) {
            return;
        }
        paint.setStrokeWidth(width);
        rect.set(getBounds());
        // The stroke is centred on the path, so insetting by half the width keeps it inside the
        // bounds: width 4 at scale 2 strokes 8 pixels on a rect inset by 4.
        rect.inset(width / 2f, width / 2f);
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
