package com.raltalor.purple.storytellingengine.android.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingState;

/**
 * A widget controller that is told when its view comes into or leaves the preload area of the engine's canvas
 * ({@link #preloadBounds}, around the visible part), so that it can load its content lazily. It offers the
 * life-cycle of the {@link AbstractWidgetController} under the names of the widget: load, prefetch, unload,
 * start / stop while playing, and release when destroyed.
 */
public abstract class VisibilityAwareWidgetController<W extends BaseWidget, V extends View>
        extends AbstractWidgetController<W, V> {

    /** The widget model. */
    protected final W model;

    /** The engine the widget belongs to. */
    protected final StorytellingEngine storytellingContext;

    /** The widget's view, once created. */
    protected View widgetView;

    /** The scale the widget is shown at. */
    protected float displayScale = 1f;

    /** The area of the canvas in which the widget counts as visible: the canvas and a margin around it. */
    protected final Rect preloadBounds = new Rect();

    private final Rect widgetRect = new Rect();

    private final int[] canvasLocation = new int[2];

    private final int[] widgetLocation = new int[2];

    private boolean visible;

    protected VisibilityAwareWidgetController(StorytellingEngine engine, W widget,
                                              AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(engine, widget, parent);
        this.model = widget;
        this.storytellingContext = engine;
    }

    /**
     * Loads the widget's content; the listener is told once it is loaded.
     */
    protected abstract void onLoad(StorytellingState state, AbstractWidgetController.LoadListener callback);

    /** Fetches the widget's content ahead of the load (on a background thread). */
    protected void onPrefetch() {
    }

    /** Drops the loaded content. */
    protected void onUnload() {
    }

    /** The engine started playing the widget. */
    protected void onStart() {
    }

    /** The engine stopped playing the widget. */
    public void onStop() {
    }

    protected void onResume() {
    }

    /** Frees what the widget holds; the controller is destroyed. */
    public void release() {
    }

    /** The widget's view was created and laid out in its parent. */
    protected void onViewCreated(View view, ViewGroup parent) {
    }

    protected void onScaleFactorChanged(float scaleFactor) {
    }

    protected void onBecameVisible(V view) {
    }

    protected void onBecameInvisible(V view) {
    }

    /** The widget's view was tapped: the actions of the widget's "tap" event run. */
    protected void onWidgetClick(View view) {
        for (WidgetEvent event : widget.getEvents()) {
            if ("tap".equals(event.getId())) {
                triggerActions(event);
            }
        }
    }

    /** Makes taps on the view call {@link #onWidgetClick(View)}. */
    protected void enableClickHandling(View view) {
        view.setOnClickListener(this::onWidgetClick);
    }

    /**
     * @return whether the content is loaded with the widget even where it would be loaded lazily
     */
    protected boolean isPreloadForced() {
        return false;
    }

    @Override
    protected final void runLoad(@Nullable StorytellingState previousState, LoadTask task) {
        onLoad(previousState, task::run);
    }

    @Override
    protected void preloadContent() {
        onPrefetch();
    }

    @Override
    protected void onReady() {
        onResume();
    }

    @Override
    protected void onStartPlaying() {
        onStart();
    }

    @Override
    protected void onStopPlaying() {
        onStop();
    }

    @Override
    protected void onReset() {
        visible = false;
        onUnload();
    }

    @Override
    protected void applyLayout(@NonNull View theView, ViewGroup container) {
        super.applyLayout(theView, container);
        widgetView = theView;
        onViewCreated(theView, container);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        displayScale = scale;
        onScaleFactorChanged(scale);
    }

    @Override
    public void updateVisibility(Rect containerRect) {
        super.updateVisibility(containerRect);
        V localView = view;
        if (localView == null || !isReady()) {
            return;
        }
        boolean nowVisible = isInPreloadBounds(localView);
        if (nowVisible != visible) {
            visible = nowVisible;
            if (nowVisible) {
                onBecameVisible(localView);
            } else {
                onBecameInvisible(localView);
            }
        }
    }

    @Override
    public void destroy() {
        release();
        super.destroy();
    }

    private boolean isInPreloadBounds(View localView) {
        View canvas = storytellingContext.getView();
        if (canvas == null || !localView.isAttachedToWindow() || localView.getWidth() == 0) {
            return false;
        }
        canvas.getLocationInWindow(canvasLocation);
        localView.getLocationInWindow(widgetLocation);
        int left = widgetLocation[0] - canvasLocation[0];
        int top = widgetLocation[1] - canvasLocation[1];
        widgetRect.set(left, top, left + localView.getWidth(), top + localView.getHeight());
        Rect bounds = preloadBounds.isEmpty()
                ? new Rect(0, 0, canvas.getWidth(), canvas.getHeight())
                : preloadBounds;
        return Rect.intersects(bounds, widgetRect);
    }
}
