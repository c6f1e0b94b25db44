/*
 * Inline video widget built on an ExoPlayerView, whose playback is kept in step with the widget
 * lifecycle, visibility, a fullscreen activity and a shared PlaybackPositionStore keyed by the
 * model id. Both player callbacks feed updatePlaybackState, which prepares lazily, detects the
 * end, loops or pauses, and can launch fullscreen. toggleWindowMode saves the position, releases
 * the player and starts FullscreenVideoActivity; bindPlayer then resets the view, restores the
 * stored position and either resumes playback or shows a thumbnail. onDetach records state that
 * resume consumes once, and setVisible pauses when hidden and remembers whether to resume.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.core.view.MotionEventCompat;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.raltalor.purple.storytellingengine.android.IssueContentExecutors;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.ForegroundWidget;
import com.raltalor.purple.storytellingengine.android.graphics.BackgroundColorDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.UriUtils;
import util.VideoThumbnailUtils;
import util.ViewUtils;

public class VideoPlayerView extends BaseVideoView implements ForegroundWidget<VideoModel, VideoWidgetController>, Player.Listener, ExoPlayerPlaybackControlView.WindowModeToggleListener {

    private static final Logger LOG = LoggerFactory.getLogger(VideoPlayerView.class);

    private final VideoWidgetController controller;

    private final ExoPlayerView playerView;
    /**
     * Key into positionStore, taken from the model id.
     */
    private final String mediaId;

    private StartBehavior startBehavior;
    private StopBehavior stopBehavior;
    private FullscreenOrientationMode fullscreenOrientationMode;
    private boolean allowWindowModeToggle;

    private Drawable foregroundDrawable;

    /**
     * Blocks a second fullscreen launch until bindPlayer clears it.
     */
    private boolean launchedFullscreen;
    protected PlaybackPositionStore positionStore;
    private boolean hasError;

    /**
     * Both flags are recorded by onDetach and cleared by the next resume.
     */
    private boolean wasPlayingOnDetach;
    private boolean restartOnResume;

    /**
     * Starts as the model's autoplay flag; setVisible(false) replaces it with whether playback was
     * running or pending.
     */
    private boolean playOnVisible;
    /**
     * When true, onStartDelayElapsed plays only while visible.
     */
    private boolean playbackMatchesVisibility;
    private boolean visible;
    /**
     * Cached player state: onPlaybackStateChanged supplies only the state and
     * onPlayWhenReadyChanged only the flag, so each fills in the other from these fields.
     */
    private int playbackState = Player.STATE_IDLE;
    private boolean lastPlayWhenReady;

    public VideoPlayerView(Context context, VideoWidgetController controller) {
        super(context, controller);
        this.controller = controller;
        positionStore = PlaybackPositionStore.getInstance();
        playerView = new ExoPlayerView(context);
        //noinspection WrongConstant
        playerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(playerView);
        playerView.requestLayout();
        playerView.addPlayerListener(this);
        VideoModel model = controller.getWidget();
        this.mediaId = model.getId();
        this.playOnVisible = model.isAutoPlay();
    }

    public AbstractWidgetController getController() {
        return getVideoWidgetController();
    }

    public VideoWidgetController getVideoWidgetController() {
        return controller;
    }

    @Override
    public VideoModel getModel() {
        return controller.getWidget();
    }

    private void loadThumbnailAsync(long position) {
        // Only while not playing; the frame is extracted on a background executor and posted to
        // the UI thread.
        if (!isPlayWhenReady()) {
            IssueContentExecutors appExecutors = controller.getEngine().getAppExecutors();
            appExecutors.getExecutor("LazyLoadingThread").execute(() -> {
                Bitmap thumbnail = VideoThumbnailUtils.getVideoFrame(mediaFilePath, 1, position);
                post(() -> playerView.setThumbnail(thumbnail));
            });
        }
    }

    private void updatePlaybackState(boolean playWhenReady, int playbackState) {
        // A play request while the player is idle, for example when onInitMedia skipped eager
        // preparation, prepares it now.
        if (playWhenReady && playbackState == Player.STATE_IDLE) {
            preparePlayer();
        }

        // Read before lastPlayWhenReady is overwritten at the end.
        boolean wasPlayWhenReady = lastPlayWhenReady;
        long duration = playerView.getDuration();
        boolean isPastEnd = duration > 0 && playerView.getCurrentPosition() >= duration;
        started = playbackState == Player.STATE_ENDED || isPastEnd;
        // Fullscreen opens only on the transition to playing at position 0 with ENTER_FULLSCREEN.
        if (!wasPlayWhenReady && playWhenReady && playerView.getCurrentPosition() == 0 && startBehavior == StartBehavior.ENTER_FULLSCREEN) {
            toggleWindowMode();
        }

        // With duration 10000 and position 10000, isPastEnd is true. If the last state was not
        // ENDED and playback is requested, looping seeks to 0; otherwise it pauses. Storing ENDED
        // below keeps this from firing again until another state arrives.
        if (this.playbackState != Player.STATE_ENDED && started && playWhenReady) {
            if (loop) {
                playerView.seekTo(0);
            } else {
                playerView.setPlayWhenReady(false);
            }
        }
        this.playbackState = isPastEnd ? Player.STATE_ENDED : playbackState;
        lastPlayWhenReady = playWhenReady;
    }

    private void preparePlayer() {
        if (!TextUtils.isEmpty(mediaFilePath)) {
            LOG.warn("Preparing for {}", mediaFilePath);
            try {
                playerView.prepare(mediaFilePath, loop);
                // The stored position is applied only after a successful prepare.
                restorePosition();
            } catch (IllegalArgumentException e) {
                LOG.warn("Error loading video: {}", e.getMessage(), e);
                hasError = true;
            }
        }
    }

    private void restorePosition() {
        long position = positionStore.getPosition(mediaId);
        playerView.seekTo(position);
    }

    private void savePosition() {
        long position = playerView.getCurrentPosition();
        positionStore.setPosition(mediaId, position);
    }

    @Override
    protected void stopPlayback() {
        playerView.stop();
        // Removing the listener stops further callbacks from reaching updatePlaybackState.
        playerView.removePlayerListener(this);
        playerView.release(true);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        updatePlaybackState(lastPlayWhenReady, state);
    }

    @Override
    protected void onInitMedia(boolean shouldPrepareEagerly) {
        playerView.setup(allowWindowModeToggle, false, this);
        // Keeping the screen on follows the same flag as showing controls.
        playerView.setKeepScreenOnWhenPlaying(showControls);
        if (TextUtils.isEmpty(mediaFilePath)) {
            hasError = true;
        } else {
            // Without autoplay or eager preparation, the player is prepared later when play is
            // requested while idle.
            if (autoPlay || shouldPrepareEagerly) {
                try {
                    playerView.prepare(mediaFilePath, loop);
                } catch (IllegalArgumentException e) {
                    LOG.warn("Error loading video: {}", e.getMessage(), e);
                    hasError = true;
                }
            }
            // Each init resets the stored position to 0.
            positionStore.setPosition(mediaId, 0);
            loadThumbnailAsync(0L);
        }
    }

    @Override
    public void onDetach() {
        wasPlayingOnDetach = isPlayWhenReady();
        // Snapshot taken before super.onDetach runs.
        restartOnResume = hasPendingStart();

        super.onDetach();
    }

    @Override
    protected synchronized void onPause() {
        // The position is saved only while playing; otherwise the store keeps its earlier value.
        if (isPlayWhenReady()) {
            savePosition();
        }
        playerView.setPlayWhenReady(false);
    }

    @Override
    protected void hideControls() {
        playerView.setUseControls(false);
    }

    @Override
    public void resume() {
        LOG.debug("resume for {}", mediaFilePath);
        // A pending start restarts from 0 through the scheduler; otherwise playback resumes only
        // if it was playing at detach.
        if (restartOnResume) {
            seekTo(0);
            scheduleStart();
        } else if (wasPlayingOnDetach) {
            startPlayback();
        }
        restartOnResume = false;
        wasPlayingOnDetach = false;
    }

    @Override
    protected synchronized void startPlayback() {
        onStartDelayElapsed();
    }

    @Override
    public void seekTo(long progress) {
        playerView.seekTo(progress);
    }

    @Override
    public void toggleWindowMode() {
        // Ignored without media or while fullscreen is already open.
        if (!TextUtils.isEmpty(mediaFilePath) && !launchedFullscreen) {
            // Captured before onPause clears it, so the activity can continue in the same play
            // state.
            boolean playWhenReady = playerView.getPlayWhenReady();
            onPause();
            savePosition();
            // The inline player is released before the activity takes over; bindPlayer sets it up
            // again.
            playerView.release(false);
            Context context = getContext();
            // Needs a ComponentActivity context; any other context throws a ClassCastException
            // here.
            Activity activity = (ComponentActivity) context;
            int activityOrientation = activity.getRequestedOrientation();
            Intent intent = FullscreenVideoActivity.createIntent(context, mediaFilePath, loop, showControls, mediaId, stopBehavior, allowWindowModeToggle, fullscreenOrientationMode, activityOrientation, playWhenReady);
            controller.startActivityForResult(intent);
            launchedFullscreen = true;
        }
    }

    @Override
    protected void showControls() {
        playerView.setUseControls(true);
    }

    @Override
    protected synchronized void onStartDelayElapsed() {
        // If playback does not follow visibility it always plays; if it does, it plays only while
        // visible (false/anything gives true, true/false gives false).
        boolean playWhenReady = !playbackMatchesVisibility || visible;
        LOG.debug("startPlayback for {}, playWhenReady: {}", mediaFilePath, playWhenReady);
        playerView.setPlayWhenReady(playWhenReady);
    }

    @Override
    protected long getCurrentProgress() {
        return playerView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return playerView.getDuration();
    }

    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    @Override
    protected synchronized void prepare() {
        // Pausing first, then saving, stores the position at which playback stopped.
        playerView.setPlayWhenReady(false);
        savePosition();
        playerView.stop();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        LOG.warn("onPlayerError: {}", error, error);
        showLoadError(error.toString());
        // stopPlayback also removes this listener, so no further player events arrive after an
        // error.
        stopPlayback();
        hasError = true;
    }

    public boolean isPlayWhenReady() {
        return playerView.getPlayWhenReady();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        updatePlaybackState(playWhenReady, playbackState);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once into a local so the null check and the draw use the same drawable.
        Drawable drawable = foregroundDrawable;
        if (drawable != null) {
            // Stretched to the whole view and drawn over the player content.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = MotionEventCompat.getActionMasked(event);
        // If super leaves ACTION_DOWN unhandled, the gesture is claimed only when visible, not
        // scaled to zero and error-free.
        if (!handled && action == MotionEvent.ACTION_DOWN) {
            boolean hasZeroScale = ViewUtils.getViewScale(this) == 0f;
            boolean isTransparent = getAlpha() == 0f;
            return !isTransparent && !hasZeroScale && !hasError;
        }
        return handled;
    }

    /**
     * Re-arms fullscreen, resets and reconfigures the player view and seeks to the stored
     * position. If the bound player is attached, playback starts according to visibility and is
     * prepared if it is idle; otherwise it stays paused, shows a thumbnail at the stored position
     * and is prepared.
     */
    public synchronized void bindPlayer(boolean isBoundPlayerAttached, boolean wasBoundPlayerPlaying) {
        launchedFullscreen = false;
        // The listener is taken off while the view resets and added back once afterwards.
        playerView.removePlayerListener(this);
        playerView.reset();
        playerView.addPlayerListener(this);
        playerView.setup(allowWindowModeToggle, false, this);
        playerView.setKeepScreenOnWhenPlaying(showControls);
        playerView.setUseControls(showControls);
        restorePosition();
        started = wasBoundPlayerPlaying;
        if (isBoundPlayerAttached) {
            onStartDelayElapsed();
            if (playerView.getPlayWhenReady() && playerView.getPlaybackState() == Player.STATE_IDLE) {
                preparePlayer();
            }
        } else {
            playerView.setPlayWhenReady(false);
            // the thumbnail lookup expects microseconds
            loadThumbnailAsync(positionStore.getPosition(mediaId) * 1000L);
            preparePlayer();
        }
    }

    public void setAllowWindowModeToggle(boolean allowWindowModeToggle) {
        this.allowWindowModeToggle = allowWindowModeToggle;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (getBackground() instanceof BackgroundColorDrawable) {
            BackgroundColorDrawable backgroundColorDrawable = (BackgroundColorDrawable) getBackground();
            ShadowDrawable shadowDrawable = backgroundColorDrawable.getShadowDrawable();
            if (shadowDrawable != null) {
                shadowDrawable.setVisible(alpha >= 1, false);
            }
        }
    }

    @Override
    public void setForegroundDrawable(Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }

    public void setFullscreenOrientationMode(FullscreenOrientationMode fullscreenOrientationMode) {
        this.fullscreenOrientationMode = fullscreenOrientationMode;
    }

    @Override
    public void setMediaFilePath(String path) {
        if (!UriUtils.hasScheme(path)) {
            super.setMediaFilePath(String.format("file://%s", path));
        } else {
            super.setMediaFilePath(path);
        }
        this.hasError = false;
    }

    public void setPlaybackMatchesVisibility(boolean playbackMatchesVisibility) {
        this.playbackMatchesVisibility = playbackMatchesVisibility;
    }

    public void setStartBehavior(StartBehavior startBehavior) {
        this.startBehavior = startBehavior;
    }

    public void setStopBehavior(StopBehavior stopBehavior) {
        this.stopBehavior = stopBehavior;
    }

    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            // Records whether playback was running or pending before pausing, so becoming visible
            // again can resume it.
            playOnVisible = playerView.getPlayWhenReady() || hasPendingStart();
            playerView.setPlayWhenReady(false);
        } else if (playOnVisible) {
            // Plays at once unless autoplay is on and its start delay has not yet elapsed.
            if (!autoPlay || delayElapsed) {
                playerView.setPlayWhenReady(true);
            }
        }
        this.visible = visible;
    }

}
