/*
 * A scroll container that applies a preset scroll offset once, on its first layout, and after that
 * leaves scrolling to the user and the base class.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import android.content.Context;
import android.util.AttributeSet;

import com.raltalor.purple.storytellingengine.android.view.ZoomablePagingScrollView;

/**
 * The scroll container of a scrollable or zoomable stage; scrolls to its initial position on first layout.
 */
public class StageZoomablePagingScrollView extends ZoomablePagingScrollView {

    private int initialScrollX;
    private int initialScrollY;
    /**
     * Set on the first layout, so initial positions given after that are never applied.
     */
    private boolean initialScrollDone;

    public StageZoomablePagingScrollView(Context context) {
        super(context);
    }

    public StageZoomablePagingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialScrollX(int initialScrollX) {
        this.initialScrollX = initialScrollX;
    }

    public void setInitialScrollY(int initialScrollY) {
        this.initialScrollY = initialScrollY;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!initialScrollDone) {
            initialScrollDone = true;
            // Runs after super.onLayout, so the children have been laid out before the scroll.
            scrollTo(initialScrollX, initialScrollY);
        }
    }
}
