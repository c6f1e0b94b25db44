/*
 * Custom view that draws an image widget as a stack of drawables and leaves sizing, layout, swipe
 * checks and pausing to its ImageController. Drawables come in through setters, which give them
 * the current clip bounds, and onSizeChanged refreshes those bounds and the controller layout on
 * every resize. onDraw paints shadow, background, image and border in that order, rounding the
 * image through an offscreen bitmap when a border radius is set. Touches are declined when the
 * view is invisible, when it has no image or when they land on transparent pixels, so they can
 * reach views beneath.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import image.ImageDrawable;
import image.ImageWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.MotionEventCompat;

import com.raltalor.purple.storytellingengine.android.graphics.BorderDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.widget.ForegroundWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorytellingImageView extends View implements ForegroundWidget<ImageWidget, ImageController> {

    private static final Logger logger = LoggerFactory.getLogger(StorytellingImageView.class);

    private final ImageController controller;

    /**
     * Rectangle from (0,0) to the current width and height, used as the bounds of every drawable.
     * It stays empty until the first size change, so drawables set earlier get an empty rect until
     * onSizeChanged updates them.
     */
    private final Rect clipBounds = new Rect();

    /**
     * Platform touch slop in pixels, used as the side of the square that is probed for
     * transparency on a touch down.
     */
    private final int touchSlop;

    @Nullable
    private Drawable imageDrawable;

    @Nullable
    private ShadowDrawable shadowDrawable;

    @Nullable
    private Drawable backgroundDrawable;

    private BorderDrawable borderDrawable;

    /**
     * Corner radius before scaling; zero or a negative value means the image is drawn unrounded.
     */
    private int borderRadius;

    @Nullable
    private Drawable foregroundDrawable;

    /**
     * Offscreen ARGB bitmap reused across frames by the rounded path, and reallocated only when
     * the view size differs from it.
     */
    @Nullable
    private Bitmap roundedBitmap;

    public StorytellingImageView(@NonNull Context context, @NonNull ImageController controller) {
        super(context);
        this.controller = controller;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @NonNull
    public ImageController getController() {
        return controller;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports scrollability whenever the controller allows a swipe in that direction, so
        // parents that query canScroll can leave such gestures to this view.
        return super.canScrollHorizontally(direction) || controller.canSwipeHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction) || controller.canSwipeVertically(direction);
    }

    @Override
    @Nullable
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    @Nullable
    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    @Nullable
    public ShadowDrawable getShadowDrawable() {
        return shadowDrawable;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        super.invalidateDrawable(who);
        // Redraws the whole view whenever a drawable that uses this view as its callback asks to
        // be invalidated, such as the shadow registered in setShadowDrawable.
        invalidate();
    }

    @Override
    public ImageWidget getModel() {
        return controller.getWidget();
    }

    @Override
    protected void onDetachedFromWindow() {
        controller.onPause();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is painted while no image drawable is set, not even the background or border.
        if (imageDrawable != null) {
            if (shadowDrawable != null) {
                // The shadow is handed the current image on every frame, so it follows image
                // changes.
                shadowDrawable.setSourceDrawable(imageDrawable);
                shadowDrawable.draw(canvas);
            }
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            }
            final int width = getWidth();
            final int height = getHeight();
            // Rounding is skipped when the radius is not positive or when the view reaches the
            // canvas's maximum bitmap size in either dimension, because the offscreen bitmap would
            // then be too large to draw.
            if (borderRadius <= 0 || (height >= canvas.getMaximumBitmapHeight() || width >= canvas.getMaximumBitmapWidth())) {
                imageDrawable.setBounds(clipBounds);
                imageDrawable.draw(canvas);
            } else {
                if (roundedBitmap == null || roundedBitmap.getWidth() != width || roundedBitmap.getHeight() != height) {
                    roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                imageDrawable.setBounds(clipBounds);
                // Clearing to transparent keeps the previous frame's pixels from showing through
                // the transparent parts of the image.
                roundedBitmap.eraseColor(0);
                imageDrawable.draw(new Canvas(roundedBitmap));
                final RoundedBitmapDrawable roundedImageDrawable = RoundedBitmapDrawableFactory.create(getResources(), roundedBitmap);
                roundedImageDrawable.setBounds(clipBounds);
                // The radius is in unscaled units and is multiplied by the controller scale. For
                // example, a radius of 10 at scale 1.5 gives 15 px corners.
                roundedImageDrawable.setCornerRadius(borderRadius * controller.getScale());
                roundedImageDrawable.draw(canvas);
            }
            if (borderDrawable != null) {
                borderDrawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int[] dimensions = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dimensions[0], dimensions[1]);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The controller is laid out first, and then every drawable that is set gets the new
        // full-view rectangle as its bounds.
        controller.onLayout(0, 0, width, height);
        clipBounds.set(0, 0, width, height);
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(clipBounds);
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(clipBounds);
        }
        if (borderDrawable != null) {
            borderDrawable.setBounds(clipBounds);
        }
        if (imageDrawable != null) {
            imageDrawable.setBounds(clipBounds);
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handledEvent = super.onTouchEvent(event);
        final Drawable imageDrawable = getImageDrawable();
        boolean viewInvisible = getAlpha() == 0;
        boolean imageMissing = imageDrawable == null;
        int actionMasked = MotionEventCompat.getActionMasked(event);

        // Only an unhandled ACTION_DOWN is decided here. Returning false for it declines the whole
        // gesture, while later events keep the superclass result.
        if (!handledEvent && actionMasked == MotionEvent.ACTION_DOWN) {
            boolean transparentPixel = false;
            if (imageDrawable instanceof ImageDrawable) {
                ImageDrawable logoImageDrawable = (ImageDrawable) imageDrawable;
                float touchX = event.getX();
                float touchY = event.getY();
                int intrinsicWidth = logoImageDrawable.getIntrinsicWidth();
                int intrinsicHeight = logoImageDrawable.getIntrinsicHeight();
                // Maps view coordinates to image pixels using the width ratio for both axes. For
                // example, a 400 px wide image in a 200 px view gives scale 2, so a touch at (50,
                // 30) becomes (100, 60).
                float scale = (float) intrinsicWidth / this.getWidth();
                touchX *= scale;
                touchY *= scale;
                float touchSlopHalf = touchSlop / 2.0f;
                // A square with the touch slop as its side, centred on the mapped point and
                // clamped to the image, is tested. With a slop of 16, the example above probes
                // (92, 52) to (108, 68).
                int left = (int) Math.max(0f, touchX - touchSlopHalf);
                int top = (int) Math.max(0f, touchY - touchSlopHalf);
                int right = (int) Math.min(intrinsicWidth, touchX + touchSlopHalf);
                int bottom = (int) Math.min(intrinsicHeight, touchY + touchSlopHalf);
                Rect touchRect = new Rect(left, top, right, bottom);
                transparentPixel = logoImageDrawable.isTransparent(touchRect);
            }
            // Images that are not an ImageDrawable are never treated as transparent, so they
            // accept any touch while the view is visible.
            return !viewInvisible && !imageMissing && !transparentPixel;
        }
        return handledEvent;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (shadowDrawable != null) {
            // The shadow is shown only at full opacity and is hidden at any lower alpha.
            shadowDrawable.setVisible(alpha >= 1f, false);
        }
    }

    @Override
    public void setBackgroundDrawable(@Nullable Drawable background) {
        if (background != null) {
            // Bounds are applied before the drawable is stored, so a background set after layout
            // draws at the current size.
            background.setBounds(clipBounds);
        }
        backgroundDrawable = background;
        postInvalidate();
    }

    /**
     * The border gets its bounds in onSizeChanged.
     */
    public void setBorderDrawable(BorderDrawable drawable) {
        borderDrawable = drawable;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    @Override
    public void setForegroundDrawable(@Nullable Drawable foreground) {
        // Stored for ForegroundWidget callers such as BorderColorProperty; onDraw does not paint
        // it.
        foregroundDrawable = foreground;
    }

    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(clipBounds);
        }
        imageDrawable = drawable;
        postInvalidate();
    }

    /**
     * Passes the scale factor to whichever of the border and shadow are set, then redraws.
     */
    public void setScaleFactor(float scaleFactor) {
        if (borderDrawable != null) {
            borderDrawable.setScaleFactor(scaleFactor);
        }
        if (shadowDrawable != null) {
            shadowDrawable.setScaleFactor(scaleFactor);
        }
        invalidate();
    }

    public void setShadowDrawable(@Nullable ShadowDrawable drawable) {
        shadowDrawable = drawable;
        if (shadowDrawable != null) {
            // REAL mode is forced on every shadow set here. Registering this view as the callback
            // routes the shadow's invalidations through invalidateDrawable into a full redraw.
            shadowDrawable.setShadowMode(ShadowDrawable.ShadowMode.REAL);
            shadowDrawable.setCallback(this);
        }
    }
}
