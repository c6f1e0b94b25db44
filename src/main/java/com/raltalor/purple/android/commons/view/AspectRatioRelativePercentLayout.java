/*
 * Percent-based relative layout that keeps a width-to-height ratio read once from the
 * aspectRatioWidth and aspectRatioHeight styled attributes. Construction builds an
 * AspectRatioMeasurer from that ratio. Each measure pass lets the measurer pick the size and hands
 * it to the percent layout as exact specs. No setter is provided, so the ratio is fixed for the
 * view's lifetime.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.raltalor.purple.android.R;

public class AspectRatioRelativePercentLayout extends PercentRelativeLayout {

    private AspectRatioMeasurer aspectRatioMeasurer;
    /**
     * Only used to build the measurer; it is not read during measuring.
     */
    private float aspectRatio;

    public AspectRatioRelativePercentLayout(Context context) {
        this(context, null);
    }

    /**
     * Attributes 4 and 3 give a ratio of 1.333. A missing attribute, or a height of 0 or less,
     * gives 0.
     */
    private void readAspectRatioAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout, 0,
                0);
        try {
            int width = a.getInteger(R.styleable.AspectRatioLayout_aspectRatioWidth, -1);
            int height = a.getInteger(R.styleable.AspectRatioLayout_aspectRatioHeight, -1);
            if (width != -1 && height != -1 && height > 0) {
                aspectRatio = (float) width / (float) height;
            } else {
                aspectRatio = 0F;
            }
        } finally {
            a.recycle();
        }
        // The measurer is built even when the ratio is 0, so onMeasure never meets a null
        // measurer.
        aspectRatioMeasurer = new AspectRatioMeasurer(aspectRatio);
    }

    public AspectRatioRelativePercentLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so attribute reading and measurer setup happen exactly
     * once per instance.
     */
    public AspectRatioRelativePercentLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAspectRatioAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The percent rules of the children are resolved against the exact width and height the
        // measurer chose, not against the parent's original specs.
        aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(aspectRatioMeasurer.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(aspectRatioMeasurer.getHeight(), MeasureSpec.EXACTLY));
    }
}
