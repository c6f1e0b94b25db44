package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidgetController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of a video widget: an inline player ({@link VideoPlayerView}) that can switch to
 * {@link FullscreenVideoActivity}, or, for a video driven by signals, a {@link ScrollytellingVideoView}.
 */
public class VideoWidgetController extends MediaWidgetController<VideoModel, BaseVideoView> {

    private static final Logger LOG = LoggerFactory.getLogger(VideoWidgetController.class);

    public VideoWidgetController(StorytellingEngine engine, VideoModel widget,
                                 AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(engine, widget, parent);
    }

    @Override
    protected BaseVideoView createWidgetView(ViewGroup parent) {
        // the fullscreen switch needs the activity, so prefer the container's context
        Context context = parent != null ? parent.getContext() : engine.getHost().getContext();
        if (!widget.getActions().isEmpty()) {
            return new ScrollytellingVideoView(context, this);
        }
        VideoPlayerView playerView = new VideoPlayerView(context, this);
        playerView.setStartBehavior(widget.getStartBehavior());
        playerView.setStopBehavior(widget.getStopBehavior());
        playerView.setFullscreenOrientationMode(widget.getOrientationMode());
        playerView.setAllowWindowModeToggle(widget.isAllowToggle());
        return playerView;
    }

    /**
     * Starts the fullscreen player through the result launcher of the engine's host.
     */
    public void startActivityForResult(Intent intent) {
        ActivityResultLauncher<Intent> launcher = engine.getConfig().getResultLauncher();
        if (launcher != null) {
            launcher.launch(intent);
        } else {
            LOG.warn("No result launcher to start {}", intent);
        }
    }

    /**
     * Binds the inline player again when the fullscreen player of this video has finished.
     */
    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);
        if (data != null && widget.getId().equals(data.getStringExtra("mediaId")) && view instanceof VideoPlayerView) {
            ((VideoPlayerView) view).bindPlayer(data.getBooleanExtra("isPlaying", false),
                    data.getBooleanExtra("isCompleted", false));
        }
    }

    @Override
    public void updateVisibility(Rect containerRect) {
        super.updateVisibility(containerRect);
        if (view != null) {
            view.setVisible(isVisibleOnScreen());
        }
    }
}
