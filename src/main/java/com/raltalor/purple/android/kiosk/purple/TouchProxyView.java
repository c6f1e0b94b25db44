/*
 * A view that forwards every touch it receives to a separate target view, handing the target a
 * copy of the event first and handling the event itself only when the target does not consume it.
 * While a target is set, a touch-down asks the parent to stop intercepting touches and a touch-up
 * allows it again. The copy's x coordinate is shifted by this view's left edge when the target
 * sits further left.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;


public class TouchProxyView extends View {

    private View targetView;

    public TouchProxyView(Context context) {
        super(context);
    }

    public TouchProxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchProxyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchProxyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public View getTargetView() {
        return targetView;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    // Forwards a copy of each touch event to the target view before handling it itself.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (targetView != null) {
            // The copy, not the original, is offset and dispatched, so super.dispatchTouchEvent
            // still receives ev with its own coordinates.
            MotionEvent copy = MotionEvent.obtain(ev);
            ViewParent parent = getParent();
            if (parent != null) {
                // Only DOWN and UP change the parent's interception flag; MOVE and other actions
                // leave it as the last DOWN set it.
                switch (copy.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        parent.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        parent.requestDisallowInterceptTouchEvent(false);
                }
            }
            int left = getLeft();
            // Example: with this view at left 200 and the target at left 0, a touch at x 50 is
            // sent to the target at x 250.
            if (targetView.getLeft() < left) {
                copy.offsetLocation(left, 0);
            }
            // When the target consumes the copy, this view's own handling is skipped.
            if (targetView.dispatchTouchEvent(copy)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
