/*
 * Wraps both touch entry points of DrawerLayout in a catch of Throwable, so errors and runtime
 * exceptions alike end as a false result.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DrawerLayout that logs and swallows errors thrown while handling touch events.
 */
public class HackyDrawerLayout extends DrawerLayout {

    private static final Logger logger = LoggerFactory.getLogger(HackyDrawerLayout.class);

    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            // Only the message is logged; the stack trace is dropped.
            logger.warn("Error in onInterceptTouchEvent: {}", e.getMessage());
        }
        // Returning false lets child views keep the event instead of the drawer taking it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            logger.warn("Error in onTouchEvent: {}", e.getMessage());
        }
        // Returning false reports the event as unconsumed, so the drawer typically stops receiving
        // the rest of that gesture.
        return false;
    }

}
