/*
 * Sizes an image view from its drawable's intrinsic dimensions through an AspectRatioMeasurer,
 * optionally keeping the aspect ratio as set by the keepAspectRatio XML attribute. Without a
 * drawable it simply takes the space the parent offers.
 */
package com.raltalor.purple.android.commons.view;

import com.raltalor.purple.android.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DynamicImageView extends AppCompatImageView {

    private final AspectRatioMeasurer dimensionCalculator = new AspectRatioMeasurer(1.0F);
    private final boolean keepAspectRatio;

    public DynamicImageView(Context context) {
        this(context, null);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads keepAspectRatio, defaulting to false, then recycles the typed array as the
        // framework requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DynamicImageView, defStyle, 0);
        keepAspectRatio = typedArray.getBoolean(R.styleable.DynamicImageView_keepAspectRatio, false);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // No drawable means no ratio to work with, so both specs are forced to EXACTLY at their
        // offered size.
        if (drawable == null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Passes the drawable's width/height ratio, e.g. 400x200 gives 2.0, along with the
        // intrinsic sizes and the flag.
        dimensionCalculator.calculate(widthMeasureSpec, heightMeasureSpec, (float) intrinsicWidth / (float) intrinsicHeight, intrinsicWidth, intrinsicHeight, keepAspectRatio);
        int calculatedWidth = dimensionCalculator.getWidth();
        int calculatedHeight = dimensionCalculator.getHeight();
        // Clamps into the view's min and max bounds: a calculated width of 900 with maxWidth 600
        // and minimum width 0 gives 600.
        int width = Math.max(getMinimumWidth(), Math.min(calculatedWidth, getMaxWidth()));
        int height = Math.max(getMinimumHeight(), Math.min(calculatedHeight, getMaxHeight()));
        setMeasuredDimension(width, height);
    }

}
