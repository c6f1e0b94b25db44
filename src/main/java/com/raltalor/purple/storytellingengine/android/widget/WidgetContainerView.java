/*
 * A ViewGroup that places each child at its model coordinates times the controller's current
 * scale. onMeasure sizes each child exactly: to this view's full size for MATCH_PARENT, otherwise
 * to its layout width or height times the scale. The view itself always takes the full given size.
 * onLayout then positions each child through computeChildBounds, which subclasses may override.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out widget views at their model position and size, times the controller's scale.
 */
public class WidgetContainerView extends ViewGroup {

    /**
     * Layout params that carry the unscaled model position; x and y are multiplied by the scale at
     * layout time.
     */
    public static class ContainerLayoutParams extends ViewGroup.LayoutParams {

        public final int x;
        public final int y;

        public ContainerLayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }

    protected final AbstractWidgetController<? extends BaseWidget, ? extends View> controller;

    public WidgetContainerView(Context context, AbstractWidgetController<? extends BaseWidget, ? extends View> controller) {
        super(context);
        this.controller = controller;
    }

    public AbstractWidgetController<? extends BaseWidget, ? extends View> getController() {
        return controller;
    }

    private int size(int value, int measureSpec) {
        // For example, a width of 200 at scale 1.5 gives 300, while MATCH_PARENT takes the size
        // from the spec regardless of scale.
        return value == LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(measureSpec) : Math.round(value * controller.getScale());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(size(lp.width, widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size(lp.height, heightMeasureSpec), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Computes the bounds of a child. On entry the bounds hold this view's own bounds (from 0, 0).
     */
    protected void computeChildBounds(View child, Rect childBounds) {
        LayoutParams lp = child.getLayoutParams();
        int x = 0;
        int y = 0;
        if (lp instanceof ContainerLayoutParams) {
            // For example, x = 100 and y = 40 at scale 0.5 give 50 and 20. Children with other
            // layout param types stay at 0, 0.
            x = Math.round(((ContainerLayoutParams) lp).x * controller.getScale());
            y = Math.round(((ContainerLayoutParams) lp).y * controller.getScale());
        }
        childBounds.set(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect childBounds = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The rect is reset for each child, since computeChildBounds overwrites it and
            // subclasses may read the incoming bounds.
            childBounds.set(0, 0, r - l, b - t);
            computeChildBounds(child, childBounds);
            child.layout(childBounds.left, childBounds.top, childBounds.right, childBounds.bottom);
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any non-null params are accepted, so children with plain LayoutParams are allowed and
        // are placed at 0, 0.
        return p != null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ContainerLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
    }
}
