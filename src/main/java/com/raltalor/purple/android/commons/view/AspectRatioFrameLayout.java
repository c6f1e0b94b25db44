/*
 * Makes a FrameLayout whose measured size follows a width-to-height ratio. The ratio comes from
 * the AspectRatioLayout attributes at construction time or from the setters. Each ratio change
 * rebuilds an AspectRatioMeasurer. onMeasure hands the incoming specs to that measurer and then
 * measures the frame with exact specs built from the measurer's width and height.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.raltalor.purple.android.R;

/**
 * {@link android.widget.FrameLayout} with automatic aspect ratio support.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Rebuilt on every ratio change; onMeasure reads it, so it must be set before the first layout
     * pass.
     */
    private AspectRatioMeasurer aspectRatioMeasurer;

    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    private void readAspectRatioAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout, 0, 0);
        try {
            int width = a.getInteger(R.styleable.AspectRatioLayout_aspectRatioWidth, -1);
            int height = a.getInteger(R.styleable.AspectRatioLayout_aspectRatioHeight, -1);
            // Both attributes must be given and the height must be positive, e.g. 4 and 3 give
            // about 1.333. A missing or zero height leaves the ratio at 0.
            if (width != -1 && height != -1 && height > 0) {
                aspectRatio = (float) width / (float) height;
            } else {
                aspectRatio = 0F;
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }
        aspectRatioMeasurer = new AspectRatioMeasurer(aspectRatio);
        requestLayout();
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAspectRatioAttributes(context, attrs);
    }

    /**
     * Sets the aspect ratio from a given width/height
     */
    public void setAspectRatioFromSize(int width, int height) {
        // The float cast makes the division fractional, so 16 by 9 gives about 1.78 rather than 1.
        setAspectRatio((float) width / height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure must run first so that getWidth and getHeight reflect the current specs.
        aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(aspectRatioMeasurer.getWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(aspectRatioMeasurer.getHeight(), MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Only the measurer changes here; the new ratio takes effect on the next measure pass.
        aspectRatioMeasurer = new AspectRatioMeasurer(aspectRatio);
    }

}
