/*
 * A ViewPager whose swiping can be switched off at runtime, and whose intercept step treats an
 * IllegalArgumentException from the base class as no interception.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddableViewPager extends ViewPager {

    private static final Logger logger = LoggerFactory.getLogger(EmbeddableViewPager.class);

    private boolean pagingEnabled = true;

    public EmbeddableViewPager(Context context) {
        this(context, null);
    }

    public EmbeddableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // With paging off, touches are never intercepted, so child views keep receiving them.
            if (!pagingEnabled || !super.onInterceptTouchEvent(event)) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the base class sizes reduced by the page margin, e.g. width 1080 with margin 40
        // arrives as 1040.
        super.onSizeChanged(w - getPageMargin(), h, oldw - getPageMargin(), oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled paging leaves the event unconsumed.
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

}
