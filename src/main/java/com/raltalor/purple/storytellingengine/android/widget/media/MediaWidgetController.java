/*
 * Binds a media widget model to its MediaPlayerView: it resolves the media path off the main
 * thread, copies widget settings onto the view, starts and pauses playback on engine callbacks,
 * and turns signal values into seeks. runLoad resolves the path on an IO thread and sets it on the
 * view on the main thread. On completion, runLoad initialises the media, registers the widget's
 * actions with the signal dispatcher and runs the load task. onReset reverses this: it cancels a
 * pending load, unregisters the same actions and resets the view.
 */
package com.raltalor.purple.storytellingengine.android.widget.media;

import util.UrlUtils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalDispatcher;
import com.raltalor.purple.storytellingengine.android.widget.SignalExpression;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;
import com.raltalor.purple.storytellingengine.android.widget.SignalListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class MediaWidgetController<W extends MediaWidget, V extends MediaPlayerView>
        extends AbstractWidgetController<W, V> implements SignalListener {

    private static final Logger logger = LoggerFactory.getLogger(MediaWidgetController.class);

    /**
     * The engine's signal dispatcher, used to register and unregister this controller for each of
     * the widget's actions.
     */
    private final SignalDispatcher actionHandler;

    /**
     * Kept so that onReset can cancel a load that is still running.
     */
    private Disposable loadSubscription;

    protected MediaWidgetController(
            StorytellingEngine engine,
            W widget,
            AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(engine, widget, parent);
        actionHandler = engine.getSignalDispatcher();
    }

    @Override
    protected void runLoad(final StorytellingState state, final LoadTask loadTask) {
        // A URL is returned unchanged, and a local path is resolved through the content provider.
        // An empty string is emitted when there is no path or nothing is resolved. fromCallable
        // emits one value and then completes, so the path is set before the completion handler
        // runs.
        loadSubscription = Observable.fromCallable(() -> {
            final String mediaFilePath = widget.getFilePath();
            if (!TextUtils.isEmpty(mediaFilePath)) {
                if (UrlUtils.isUrl(mediaFilePath)) {
                    return mediaFilePath;
                }
                String downloadedFilePath = engine.getConfig().getContentProvider()
                        .getFilePath(mediaFilePath);
                if (!TextUtils.isEmpty(downloadedFilePath)) {
                    return downloadedFilePath;
                }
            }
            return "";
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadedFilePath -> {
                    if (view != null) {
                        view.setMediaFilePath(downloadedFilePath);
                    }
                }, error -> {
                    logger.warn("Error loading media file: {}", error.getMessage());
                    if (loadTask != null) {
                        loadTask.run();
                    }
                }, () -> {
                    final List<SignalInput> actions = widget.getActions();
                    if (view != null) {
                        // Eager preparation is requested only when the widget has at least one
                        // action.
                        view.initMedia(!actions.isEmpty());
                    }
                    for (final SignalInput signalInput : actions) {
                        actionHandler.register(this, signalInput);
                    }
                    if (loadTask != null) {
                        loadTask.run();
                    }
                });
    }

    @Override
    protected void preloadContent() {
        final String mediaFilePath = widget.getFilePath();
        // Only non-empty paths that are not URLs are preloaded through the content provider.
        if (!TextUtils.isEmpty(mediaFilePath) && !UrlUtils.isUrl(mediaFilePath)) {
            engine.getConfig().getContentProvider()
                    .preload(widget.getFilePath());
        }
    }

    @Override
    protected void onReady() {
        // not needed
    }

    @Override
    protected void onStartPlaying() {
        // start() queues the delayed start. resume() then takes its own autoPlay branch: it either
        // rewinds and schedules again, or calls startPlayback directly.
        view.start();
        view.resume();
    }

    @MainThread
    @Override
    public void onValueChanged(SignalExpression value, double newValue) {
        // Only "currentMediaTime" is handled, and every other property is ignored.
        switch (value.getModel().getProperty()) {
            case "currentMediaTime":
                if (view != null) {
                    // The start delay is subtracted and the result is clamped to [0, duration].
                    // For example, with delay 2000 and duration 10000, a value of 5000 seeks to
                    // 3000 and a value of 1000 gives -1000, which seeks to 0.
                    final long newValueMS = (long) newValue - view.getStartDelay();
                    final long duration = view.getDuration();
                    view.seekTo(Math.max(0, Math.min(newValueMS, duration)));
                }
                break;
        }
    }

    @Override
    protected void onStopPlaying() {
        view.pause();
    }

    @MainThread
    @Override
    protected void onReset() {
        if (loadSubscription != null) {
            // Disposing stops the pending callbacks from touching the view after it has been
            // reset.
            loadSubscription.dispose();
            loadSubscription = null;
        }
        // This mirrors the registration done when runLoad completes.
        for (final SignalInput signalInput : widget.getActions()) {
            actionHandler.unregister(this, signalInput);
        }
        if (view != null) {
            view.reset();
        }
    }

    @Override
    public void onSignalEmitted(SignalExpression expression) {
        // The duration is reported as 0 when there is no view.
        expression.setVariable("duration", (view != null ? view.getDuration() : 0L));
    }

    @Override
    protected void applyLayout(View view, ViewGroup parent) {
        super.applyLayout(view, parent);
        if (view instanceof MediaPlayerView) {
            final MediaPlayerView mediaPlayerView = (MediaPlayerView) view;
            mediaPlayerView.setAutoPlay(widget.isAutoPlay());
            mediaPlayerView.setLoop(widget.isLoop());
            mediaPlayerView.setShowControlsAndUpdate(widget.isShowControls());
            // Seconds become milliseconds, with the fraction truncated by the cast, e.g. 1.5 s
            // gives 1500 and 0.0004 s gives 0.
            mediaPlayerView.setStartDelay((int) (widget.getStartDelaySeconds() * 1000));
        }
    }
}
