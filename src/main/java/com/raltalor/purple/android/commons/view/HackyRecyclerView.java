/*
 * A RecyclerView whose layout pass catches a NullPointerException thrown by the base class,
 * reporting it as a warning to the crash reporter and the log instead of letting it propagate.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalor.purple.android.app.CrashReportManager;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HackyRecyclerView extends RecyclerView {

    private static final Logger logger = LoggerFactory.getLogger(HackyRecyclerView.class);

    public HackyRecyclerView(Context context) {
        super(context);
    }

    public HackyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only NullPointerException is caught; the layout pass is not retried or requested again.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (NullPointerException e) {
            // A null message is formatted as the text null.
            CrashReportManager.INSTANCE.logWarning(String.format(Locale.ENGLISH, "NPE in HackyRecyclerView#onLayout caught: %s", e.getMessage()));
            // Passing e last makes SLF4J log the stack trace, which the crash-report warning
            // omits.
            logger.warn("Caught NPE in onLayout: {}", e.getMessage(), e);
        }
    }

}
