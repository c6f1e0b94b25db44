/*
 * Extends a RecyclerView with scroll-position queries for issue lists and a custom upward-scroll
 * check. The two position helpers work only with a LinearLayoutManager; with any other layout
 * manager they fall back to NO_POSITION or false. canScrollVertically also reports upward
 * scrolling while the first attached child is shifted above the top edge.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalor.purple.android.commons.view.HackyRecyclerView;

/**
 * Custom {@link RecyclerView} for Kiosk issue lists.
 */
public class KioskIssuesRecyclerView extends HackyRecyclerView {

    public KioskIssuesRecyclerView(Context context) {
        this(context, null);
    }

    public KioskIssuesRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KioskIssuesRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public int findFirstVisibleItemPosition() {
        // Delegates to the LinearLayoutManager when one is set, otherwise returns NO_POSITION.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Returns whether this RecyclerView is scrolled to top.
     *
     * @return True if scrolled to top, false otherwise.
     */
    public boolean isAtTop() {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Item 0 must be fully visible, so a list scrolled even a few pixels down returns false.
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;

    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Negative directions mean upward and zero falls in this branch too; positive directions
        // go straight to the superclass.
        if (direction < 1) {
            boolean original = super.canScrollVertically(direction);
            // Index 0 is the first attached view, which need not be adapter item 0; it is null
            // when nothing is laid out.
            View child = getChildAt(0);
            boolean hasChildOffset = child != null && child.getTop() < 0;
            // a first child partly above the top edge still counts as scrollable upwards
            return original || hasChildOffset;
        }
        return super.canScrollVertically(direction);
    }
}
