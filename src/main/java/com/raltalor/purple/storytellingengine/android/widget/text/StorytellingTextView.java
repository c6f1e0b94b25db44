/*
 * A justified-text view whose size is decided by its TextWidgetController: onMeasure asks the
 * controller for a width and height and forces them exactly. Touches reach the base class's
 * scrolling only while scrolling is enabled; otherwise the view takes no touches. The scrolling
 * output id and relative content offset are only stored here for callers to read back.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.IDocumentLayout;
import com.bluejamesbond.text.LollipopSpannableDocumentLayout;
import com.bluejamesbond.text.MarshmallowSpannableDocumentLayout;
import com.bluejamesbond.text.OreoSpannableDocumentLayout;

import java.util.concurrent.Executor;

import text.widget.TextWidgetController;

/**
 * The view of a text frame: its justified text, laid out by the document layout of the platform version, scrolling
 * if the text frame scrolls.
 */
public class StorytellingTextView extends DocumentView {

    private final TextWidgetController controller;

    private String currentTextScrollingOutputId;

    /**
     * A relative offset kept for callers; this class never changes it on its own.
     */
    private float currentContentOffsetRel;

    private boolean scrollingEnabled;

    private Executor measureTaskExecutor;

    public StorytellingTextView(Context context, TextWidgetController controller) {
        super(context, createLayout(context, controller));
        this.controller = controller;
        // No vertical scroll bar is drawn, even while scrolling is enabled.
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Picks the layout by SDK level: Oreo at 26 and up, Marshmallow at 23 to 25, and Lollipop at
     * anything lower.
     */
    private static IDocumentLayout createLayout(Context context, TextWidgetController controller) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // 16 sp scaled by the display metrics; with a scaled density of 2 the base size is 32 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new OreoSpannableDocumentLayout(context, paint, controller, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new MarshmallowSpannableDocumentLayout(context, paint, controller, null);
        }
        return new LollipopSpannableDocumentLayout(context, paint, controller, null);
    }

    public TextWidgetController getController() {
        return controller;
    }

    /** Clears the text and scrolls back to the top. */
    public void reset() {
        setText("");
        scrollTo(0, 0);
    }

    public String getCurrentTextScrollingOutputId() {
        return currentTextScrollingOutputId;
    }

    public void setCurrentTextScrollingOutputId(String currentTextScrollingOutputId) {
        this.currentTextScrollingOutputId = currentTextScrollingOutputId;
    }

    public float getCurrentContentOffsetRel() {
        return currentContentOffsetRel;
    }

    public void setCurrentContentOffsetRel(float currentContentOffsetRel) {
        this.currentContentOffsetRel = currentContentOffsetRel;
    }

    /** The executor of the text measuring work. */
    public void setMeasureTaskExecutor(Executor measureTaskExecutor) {
        this.measureTaskExecutor = measureTaskExecutor;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller returns {width, height} in pixels, and both are passed on as EXACTLY, so
        // the base class cannot pick another size.
        int[] size = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // False while scrolling is off, so the base class never starts a drag and the touch stays
        // with the children.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while scrolling is off leaves the gesture to the parent views.
        return scrollingEnabled && super.onTouchEvent(event);
    }
}
