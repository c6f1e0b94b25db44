/*
 * Draws a drop shadow in the paint colour, with offset and blur multiplied by a scale factor. In
 * BOUNDS mode, the default, it draws the offset rectangle of its bounds. In REAL mode with a
 * source drawable set, it draws the source into an off-screen bitmap, takes that bitmap's alpha
 * channel and draws it, so the shadow follows the source's shape.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws the drop shadow of a widget: a blurred, offset copy of the source drawable's shape
 * ({@link ShadowMode#REAL}) or of the bounds ({@link ShadowMode#BOUNDS}), in the shadow colour.
 * Offset and blur radius are multiplied by the scale factor.
 */
public class ShadowDrawable extends Drawable {

    public enum ShadowMode {
        REAL,
        BOUNDS
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float offsetX;
    private final float offsetY;
    private final float radius;
    private float scaleFactor = 1f;
    private ShadowMode shadowMode = ShadowMode.BOUNDS;
    private Drawable sourceDrawable;

    public ShadowDrawable(int color, float offsetX, float offsetY, float radius) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.radius = radius;
        paint.setColor(color);
    }

    /**
     * @return the shadow of a widget style, or null for a style without shadow
     */
    public static ShadowDrawable create(com.raltalor.purple.storytellingengine.android.StorytellingEngine engine,
                                        style.BorderStyle style) {
        // Uses the style's Interpolator, so colour, opacity, offset and radius follow the rules of
        // GraphicsFactory.createShadowDrawable.
        return style.hasShadow() ? GraphicsFactory.createShadowDrawable(style.getStyle()) : null;
    }

    public void setSourceDrawable(Drawable sourceDrawable) {
        this.sourceDrawable = sourceDrawable;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        invalidateSelf();
    }

    public void setShadowMode(ShadowMode shadowMode) {
        this.shadowMode = shadowMode;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Returning early on empty bounds also keeps REAL mode from creating a bitmap of zero
        // size.
        if (!isVisible() || getBounds().isEmpty()) {
            return;
        }
        float blur = radius * scaleFactor;
        // No mask filter when the scaled radius is zero or less, since a blur needs a positive
        // radius.
        paint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) : null);
        float dx = offsetX * scaleFactor;
        float dy = offsetY * scaleFactor;
        if (shadowMode == ShadowMode.REAL && sourceDrawable != null) {
            // A new bitmap is allocated on each draw in this mode and recycled after use.
            Bitmap shape = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
            Canvas shapeCanvas = new Canvas(shape);
            // Shifts the top-left corner of the bounds to the bitmap's origin so the source lands
            // inside it.
            shapeCanvas.translate(-getBounds().left, -getBounds().top);
            sourceDrawable.draw(shapeCanvas);
            Bitmap alpha = shape.extractAlpha();
            // An alpha-only bitmap is drawn in the paint's colour, with blur and offset: offset 4
            // at scale 2 moves it 8 pixels.
            canvas.drawBitmap(alpha, getBounds().left + dx, getBounds().top + dy, paint);
            alpha.recycle();
            shape.recycle();
        } else {
            rect.set(getBounds());
            rect.offset(dx, dy);
            canvas.drawRect(rect, paint);
        }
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
