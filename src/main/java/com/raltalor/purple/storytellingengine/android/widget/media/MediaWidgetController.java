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

import s5.a_2;

public abstract class MediaWidgetController<W extends MediaWidget, V extends MediaPlayerView>
        extends AbstractWidgetController<W, V> implements SignalListener {

    private static final Logger logger = LoggerFactory.getLogger(MediaWidgetController.class);

    private final SignalDispatcher actionHandler;

    private t5.b_2 loadSubscription;

    protected MediaWidgetController(
            StorytellingEngine engine,
            W widget,
            AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(engine, widget, parent);
        actionHandler = engine.getSignalDispatcher();
    }

    @Override
    protected void runLoad(final StorytellingState state, final LoadTask loadTask) {
        loadSubscription = q5.n_2.i(() -> {
            final String mediaFilePath = widget.getFilePath();
            if (!TextUtils.isEmpty(mediaFilePath)) {
                if (UrlUtils.isUrl(mediaFilePath)) {
                    return mediaFilePath;
                }
                String downloadedFilePath = engine.getContentLoader()
                        .getFileCache()
                        .getFilePath(mediaFilePath);
                if (!TextUtils.isEmpty(downloadedFilePath)) {
                    return downloadedFilePath;
                }
            }
            return "";
        }).r(J5.a_2.c())
                .m(a_2.a())
                .o(downloadedFilePath -> {
                    if (view != null) {
                        view.setMediaFilePath(downloadedFilePath);
                    }
                }, error -> {
                    logger.warn("Error loading media file: {}", error.getMessage());
                    if (loadTask != null) {
                        loadTask.complete();
                    }
                }, () -> {
                    final List<SignalInput> actions = widget.getActions();
                    if (view != null) {
                        view.setMuted(!actions.isEmpty());
                    }
                    for (final SignalInput signalInput : actions) {
                        actionHandler.register(this, signalInput);
                    }
                    if (loadTask != null) {
                        loadTask.complete();
                    }
                });
    }

    @Override
    protected void preloadContent() {
        final String mediaFilePath = widget.getFilePath();
        if (!TextUtils.isEmpty(mediaFilePath) && !UrlUtils.isUrl(mediaFilePath)) {
            engine.getContentLoader()
                    .getFileCache()
                    .preload(widget.getFilePath());
        }
    }

    @Override
    protected void onReady() {
        // not needed
    }

    @Override
    protected void onStartPlaying() {
        view.start();
        view.resume();
    }

    @MainThread
    @Override
    public void onValueChanged(SignalExpression value, double newValue) {
        switch (value.getModel().getProperty()) {
            case "currentMediaTime":
                if (view != null) {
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
            loadSubscription.dispose();
            loadSubscription = null;
        }
        for (final SignalInput signalInput : widget.getActions()) {
            actionHandler.unregister(this, signalInput);
        }
        if (view != null) {
            view.reset();
        }
    }

    @Override
    public void onSignalEmitted(SignalExpression expression) {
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
            mediaPlayerView.setStartDelay((int) (widget.getStartDelaySeconds() * 1000));
        }
    }
}
