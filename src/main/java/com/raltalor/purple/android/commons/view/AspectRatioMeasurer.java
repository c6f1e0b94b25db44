package com.raltalor.purple.android.commons.view;

import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Computes the size of a view that keeps an aspect ratio (width / height) within the given measure specs.
 */
public class AspectRatioMeasurer {

    private float aspectRatio;

    private int width;

    private int height;

    /**
     * @param aspectRatio width / height; {@code 0} or less keeps the size the specs give.
     */
    public AspectRatioMeasurer(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Measures for the aspect ratio; read the result with {@link #getWidth()} and {@link #getHeight()}.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectRatio <= 0F || (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) {
            width = widthSize;
            height = heightSize;
        } else if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            height = (int) (width / aspectRatio);
            if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                height = heightSize;
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
            width = (int) (height * aspectRatio);
            if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                width = widthSize;
            }
        } else {
            // fit into the available space
            width = widthSize;
            height = (int) (width / aspectRatio);
            if (heightMode != MeasureSpec.UNSPECIFIED && height > heightSize) {
                height = heightSize;
                width = (int) (height * aspectRatio);
            }
        }
    }

    /**
     * Measures an image of the given intrinsic size: with {@code keepAspectRatio} it keeps {@code aspectRatio},
     * else it takes the intrinsic size as far as the specs allow.
     */
    public void calculate(int widthMeasureSpec, int heightMeasureSpec, float aspectRatio, int intrinsicWidth,
            int intrinsicHeight, boolean keepAspectRatio) {
        this.aspectRatio = aspectRatio;
        if (keepAspectRatio) {
            measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            width = View.resolveSize(intrinsicWidth, widthMeasureSpec);
            height = View.resolveSize(intrinsicHeight, heightMeasureSpec);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
