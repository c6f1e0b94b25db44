/*
 * Drives a playback-control overlay for an ExoPlayer, with a play/pause button, a fullscreen
 * button, a seek bar, and position and duration labels. The nested ComponentListener receives
 * player events, seek-bar drags and button clicks, and routes them into update methods. Those
 * methods redraw the controls only while the view is visible. Progress refresh and auto-hide are
 * runnables posted on the view's message queue, and hide and detach remove them. Until setPlayer
 * supplies a player, the labels show 0:00 and media keys fall through to default dispatch.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import platform.ContentDescriptionPolicy;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;

import com.raltalor.purple.android.R;
import com.raltalor.purple.storytellingengine.android.widget.animation.CancelTrackingListener;

import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExoPlayerPlaybackControlView extends FrameLayout {

  /**
   * A listener for fullscreen button clicks.
   */
  public interface WindowModeToggleListener {

    /**
     * Called when fullscreen button is clicked.
     */
    void toggleWindowMode();
  }

  /**
   * Listener type accepted by {@link #setVisibilityListener(VisibilityListener)}.
   */
  public interface VisibilityListener {
  }

  static final Logger logger = LoggerFactory.getLogger(ExoPlayerPlaybackControlView.class);

  /**
   * Default auto-hide delay, also used by ExoPlayerView when playback becomes ready.
   */
  static final int DEFAULT_SHOW_TIMEOUT_MS = 3000;
  /**
   * The seek bar runs from 0 to this value, so progress is thousandths of the duration; 30 s of a
   * 120 s clip is 250.
   */
  private static final int SEEKBAR_RESOLUTION = 1000;

  /**
   * The fade currently running, kept so the next show or hide can cancel it first; null when none
   * is running.
   */
  private ViewPropertyAnimator visibilityAnimator;
  final ImageButton playPauseButton;
  /**
   * True while the user drags the seek bar; updateProgress then leaves the position label and bar
   * progress alone so polling does not overwrite the drag.
   */
  boolean scrubbing;
  final Runnable hideRunnable = this::hideAnimated;
  WindowModeToggleListener fullscreenListener;
  final ImageButton fullscreenButton;
  private final TextView durationView;
  private final StringBuilder formatBuilder;
  private final Formatter formatter;
  private final ComponentListener componentListener;
  private final SeekBar progressBar;
  final Runnable updateProgressRunnable = this::updateProgress;
  /**
   * Reused by updateSeekBarEnabled to read seekability of the current media item without
   * allocating each time.
   */
  private final Timeline.Window window;
  final TextView positionView;
  ExoPlayer player;
  /**
   * Auto-hide delay in milliseconds; zero or less keeps the controller visible.
   */
  int showDurationMs;
  /**
   * Set by the attach and detach callbacks; the seek bar's enabled state is only recomputed while
   * attached.
   */
  private boolean attachedToWindow;
  private boolean inFullscreen;

  public ExoPlayerPlaybackControlView(Context context) {
    this(context, null);
  }

  /**
   * @param context The context.
   * @param attrs   Attributes of the playback controls.
   */
  public ExoPlayerPlaybackControlView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * @param context      The context.
   * @param attrs        Attributes of the playback controls.
   * @param defStyleAttr The attribute in the theme that contains a reference to a style resource
   *                     that supplies default values for the view. Can be 0 to not look for
   *                     defaults.
   */
  public ExoPlayerPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    showDurationMs = DEFAULT_SHOW_TIMEOUT_MS;
    window = new Timeline.Window();
    formatBuilder = new StringBuilder();
    // The formatter appends into formatBuilder, which formatTime clears before every use, so both
    // are shared scratch state.
    formatter = new Formatter(formatBuilder, Locale.getDefault());
    componentListener = new ComponentListener();
    int controllerLayoutId = R.layout.ste_playback_controls;

    LayoutInflater.from(context).inflate(controllerLayoutId, this);

    durationView = findViewById(R.id.ste_duration);
    positionView = findViewById(R.id.ste_position);

    progressBar = findViewById(R.id.ste_seek_bar_controls);
    progressBar.setOnSeekBarChangeListener(componentListener);
    // The maximum must match SEEKBAR_RESOLUTION, or progressForPosition and positionForProgress
    // would map to the wrong positions.
    progressBar.setMax(SEEKBAR_RESOLUTION);

    playPauseButton = findViewById(R.id.ste_play_pause);
    playPauseButton.setOnClickListener(componentListener);

    fullscreenButton = findViewById(R.id.ste_fullscreen);
    fullscreenButton.setOnClickListener(componentListener);

    // With no player yet, this sets the play icon and 0:00 labels; the seek bar is left untouched
    // because the view is not attached.
    updateAll();
  }

  private void cancelVisibilityAnimation() {
    if (visibilityAnimator != null) {
      visibilityAnimator.cancel();
      visibilityAnimator = null;
    }
  }

  /**
   * Returns 0 for an unknown or zero duration, which also avoids dividing by zero. The multiply
   * happens in long before dividing, so 45000 ms of 90000 ms gives 500.
   */
  private int progressForPosition(long position) {
    Player player = this.player;
    long duration = player == null ? C.TIME_UNSET : player.getDuration();
    if (duration == C.TIME_UNSET || duration == 0) {
      return 0;
    }
    return (int) (position * SEEKBAR_RESOLUTION / duration);
  }

  private void updateAll() {
    updatePlayPauseButton();
    updateFullscreenButton();
    updateSeekBarEnabled();
    updateProgress();
  }

  private void updateFullscreenButton() {
    // Skipped while hidden; show and showAnimated call updateAll after making the view visible, so
    // the icon catches up then.
    if (!isVisible()) {
      return;
    }

    int resId = inFullscreen ? R.drawable.ste_exit_fullscreen_icon : R.drawable.ste_enter_fullscreen_icon;
    fullscreenButton.setImageResource(resId);
  }

  /**
   * Hides the controller. In contrast to {@link #hideAnimated()}, the hiding is done immediately.
   */
  public void hide() {
    logger.debug("hide");
    // Stops any running fade first, so a fade-in cannot finish after the view is gone and arm a
    // new hide timer.
    cancelVisibilityAnimation();
    setVisibility(GONE);
    // Nothing should refresh or re-hide a view that is already gone.
    removeCallbacks(updateProgressRunnable);
    removeCallbacks(hideRunnable);
  }

  /**
   * Hides the controller. In contrast to {@link #hide()}, the hiding is done smoothly.
   */
  public void hideAnimated() {
    logger.debug("hideAnimated");
    cancelVisibilityAnimation();
    // Fades to transparent. Only an uncancelled finish hides the view and restores alpha to 1, so
    // a later plain show is not invisible.
    visibilityAnimator = animate().alpha(0).setListener(new CancelTrackingListener() {

      @Override
      public void onAnimationEnd(final Animator animation) {
        logger.debug("hideAnimated -> onAnimationEnd");
        if (!isCanceled()) {
          logger.debug("hideAnimated -> onAnimationEnd -> !isCancelled");
          setAlpha(1);
          setVisibility(GONE);
          removeCallbacks(updateProgressRunnable);
          removeCallbacks(hideRunnable);
        }
      }
    });
    visibilityAnimator.start();
  }

  void hideAfterTimeout() {
    // Clearing the pending hide first makes every call restart the countdown instead of stacking
    // timers.
    removeCallbacks(hideRunnable);
    if (showDurationMs > 0) {
      postDelayed(hideRunnable, showDurationMs);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only key-down events with a player attached are handled here; everything else gets default
    // dispatch.
    if (player == null || event.getAction() != KeyEvent.ACTION_DOWN) {
      return super.dispatchKeyEvent(event);
    }
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        player.setPlayWhenReady(false);
        break;
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        player.setPlayWhenReady(true);
        break;
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        player.setPlayWhenReady(!player.getPlayWhenReady());
        break;
      default:
        // Other key-down events are reported unhandled without reaching child views.
        return false;
    }
    // Handled media keys reveal the controls and restart the hide timer with the current
    // showDurationMs.
    show();
    return true;
  }

  public boolean isInFullscreen() {
    return inFullscreen;
  }

  /**
   * Returns whether the controller is currently visible.
   */
  public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  /**
   * Inverse of progressForPosition; progress 250 of a 120000 ms duration gives 30000 ms. An
   * unknown duration yields 0.
   */
  long positionForProgress(int progress) {
    Player player = this.player;
    long duration = player == null ? C.TIME_UNSET : player.getDuration();
    if (duration == C.TIME_UNSET) {
      return 0;
    }
    return (duration * progress) / SEEKBAR_RESOLUTION;
  }

  public WindowModeToggleListener getFullscreenListener() {
    return fullscreenListener;
  }

  /**
   * Shows the controller.
   */
  public void show() {
    logger.debug("show");
    show(showDurationMs);
  }

  /**
   * Shows the controller for a specified period of time.
   *
   * @param showDurationsMs The time to show the controller, in milliseconds. Zero or less shows
   *                        the controller indefinitely.
   */
  public void show(int showDurationsMs) {
    cancelVisibilityAnimation();
    logger.debug("show[durationMs={}]", showDurationsMs);

    // Alpha is reset in case an interrupted fade left the view partly transparent. Visibility must
    // be set before updateAll, because the update methods skip while hidden.
    setAlpha(1);
    setVisibility(VISIBLE);
    updateAll();
    // Stored so later show() calls and the timer restarts after clicks or seeks reuse this
    // duration.
    showDurationMs = showDurationsMs;
    hideAfterTimeout();
  }

  /**
   * Shows the controller smoothly for a specified period of time.
   *
   * @param showDurationsMs The time to show the controller, in milliseconds. Zero or less shows
   *                        the controller indefinitely.
   */
  public void showAnimated(final int showDurationsMs) {
    logger.debug("showAnimated[durationMs={}]", showDurationsMs);
    // The view becomes visible but transparent so updateAll can refresh it before the fade starts.
    // The hide timer is armed only when the fade completes uncancelled.
    setAlpha(0f);
    setVisibility(VISIBLE);
    updateAll();
    cancelVisibilityAnimation();
    visibilityAnimator = animate().alpha(1).setListener(new CancelTrackingListener() {

      @Override
      public void onAnimationEnd(final Animator animation) {
        logger.debug("showAnimated -> onAnimationEnd");
        if (!isCanceled()) {
          logger.debug("showAnimated -> onAnimationEnd -> !isCancelled");
          showDurationMs = showDurationsMs;
          hideAfterTimeout();
        }
      }
    });
    visibilityAnimator.start();
  }

  String formatTime(long timeMs) {
    // Adding 500 before integer division rounds to the nearest second: 59500 ms gives 1:00, and
    // 3723600 ms gives 3724 s, shown as 1:02:04. An unset time shows 0:00.
    long totalSeconds = (timeMs == C.TIME_UNSET ? 0 : timeMs + 500) / 1000;
    long seconds = totalSeconds % 60;
    long minutes = (totalSeconds / 60) % 60;
    long hours = totalSeconds / 3600;
    formatBuilder.setLength(0);
    return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
      : formatter.format("%d:%02d", minutes, seconds).toString();
  }

  void updateSeekBarEnabled() {
    // While hidden or detached, the seek bar keeps its previous enabled state.
    if (isVisible() && attachedToWindow) {
      Player player = this.player;
      Timeline timeline = player != null ? player.getCurrentTimeline() : null;
      boolean isSeekable = timeline != null && !timeline.isEmpty();
      if (isSeekable) {
        // Fills the shared window for the current media item; this is skipped for an empty
        // timeline, and the short-circuit below then ignores the window.
        timeline.getWindow(this.player.getCurrentMediaItemIndex(), window);
      }
      progressBar.setEnabled(isSeekable && window.isSeekable);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    attachedToWindow = true;
    updateAll();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attachedToWindow = false;
    removeCallbacks(updateProgressRunnable);
    removeCallbacks(hideRunnable);
  }

  void updatePlayPauseButton() {
    if (!isVisible()) {
      return;
    }

    Player player = this.player;
    boolean isPlaying;
    isPlaying = player != null && player.getPlayWhenReady();
    int resId = isPlaying ? R.drawable.ste_pause_icon : R.drawable.ste_play_icon;
    playPauseButton.setImageResource(resId);

    // Spoken labels are set only when ContentDescriptionPolicy allows them.
    if (!ContentDescriptionPolicy.isDisabled()) {
      Resources resources = getResources();
      int resId2 = isPlaying ? R.string.ste_pause : R.string.ste_play;
      playPauseButton.setContentDescription(resources.getString(resId2));
    }
  }

  void updateProgress() {
    if (!isVisible()) {
      return;
    }

    Player player = this.player;
    // An unset duration from the player is shown as 0:00 by formatTime.
    long duration = player == null ? 0 : player.getDuration();
    long position = player == null ? 0 : player.getCurrentPosition();
    durationView.setText(formatTime(duration));
    if (!scrubbing) {
      positionView.setText(formatTime(position));
    }
    if (!scrubbing) {
      progressBar.setProgress(progressForPosition(position));
    }

    // Buffered progress is drawn as secondary progress and keeps updating during a drag.
    long bufferedPosition = player != null ? player.getBufferedPosition() : 0;
    progressBar.setSecondaryProgress(progressForPosition(bufferedPosition));

    // Remove scheduled updates.
    removeCallbacks(updateProgressRunnable);
    // Schedule an update if necessary.
    int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
    // Refresh is rescheduled only while buffering or ready, and only when playWhenReady is set.
    // When ready and playing, the next tick lands on the next whole media second: at 12850 ms the
    // gap is 150, which is under 200, so the delay becomes 1150. While buffering the delay stays
    // 1000.
    if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
      long delayMs = 1000;
      if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
        long mediaTimeUntilNextFullSecondMs = 1000 - (position % 1000);
        delayMs = mediaTimeUntilNextFullSecondMs;
        if (delayMs < 200) {
          delayMs += 1000;
        }
      }
      if (player.getPlayWhenReady()) {
        postDelayed(updateProgressRunnable, delayMs);
      }
    }
  }

  /**
   * Sets whether the fullscreen button is enabled.
   */
  public void setFullscreenButtonEnabled(boolean enabled) {
    // A disabled button is removed from layout with GONE rather than greyed out.
    fullscreenButton.setVisibility(enabled ? VISIBLE : GONE);
  }

  /**
   * Sets the {@link WindowModeToggleListener}
   */
  public void setFullscreenListener(WindowModeToggleListener fullscreenListener) {
    this.fullscreenListener = fullscreenListener;
  }

  public void setInFullscreen(boolean inFullscreen) {
    // Like setIsInFullscreen, this only stores the flag; the icon changes the next time updateAll
    // runs.
    this.inFullscreen = inFullscreen;
  }

  public void setIsInFullscreen(boolean isInFullscreen) {
    this.inFullscreen = isInFullscreen;
  }

  /**
   * Sets which player the controller controls.
   */
  public void setPlayer(ExoPlayer player) {
    // The listener is detached from the old player so its events stop driving this view.
    if (this.player != null) {
      this.player.removeListener(componentListener);
    }
    this.player = player;
    if (player != null) {
      player.addListener(componentListener);
    }
    updateAll();
  }

  /**
   * Sets how long the controller stays visible, in milliseconds.
   */
  public void setShowDurationMs(int showDurationMs) {
    this.showDurationMs = showDurationMs;
  }

  /**
   * Currently has no effect.
   *
   * @param listener the listener
   */
  public void setVisibilityListener(VisibilityListener listener) {
  }

  /**
   * Serves as one object for player callbacks, seek-bar changes and button clicks, all routed back
   * into the outer view's update methods.
   */
  private final class ComponentListener implements Player.Listener, SeekBar.OnSeekBarChangeListener, OnClickListener {

    ComponentListener() {
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
      updatePlayPauseButton();
      updateProgress();
    }

    @Override
    public void onClick(View view) {
      if (playPauseButton == view && player != null) {
        // Pressing play after playback ended first seeks to 0, so play restarts from the
        // beginning.
        if (!player.getPlayWhenReady() && (player.getPlaybackState() == Player.STATE_ENDED)) {
          player.seekTo(0);
        }

        player.setPlayWhenReady(!player.getPlayWhenReady());
      } else if (fullscreenButton == view) {
        if (fullscreenListener != null) {
          fullscreenListener.toggleWindowMode();
        }
      }

      // Any click restarts the auto-hide countdown.
      hideAfterTimeout();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags update the label; setProgress calls made by updateProgress arrive with
      // fromUser false.
      if (fromUser) {
        // Update the elapsed time
        positionView.setText(formatTime(positionForProgress(progress)));
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // Auto-hide is suspended during a drag and the scrubbing flag freezes polling; both are
      // undone when the touch ends.
      removeCallbacks(hideRunnable);
      scrubbing = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      scrubbing = false;
      // The seek happens only on release, with the final progress converted back to milliseconds.
      player.seekTo(positionForProgress(seekBar.getProgress()));
      hideAfterTimeout();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
      updateSeekBarEnabled();
      updateProgress();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
      updatePlayPauseButton();
      updateProgress();
      // Stop scheduled progress updates while not playing.
      if (!playWhenReady) {
        removeCallbacks(updateProgressRunnable);
      }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int oldDiscontinuityReason) {
      // A jump in position can change the current item, so both seekability and progress are
      // refreshed.
      updateSeekBarEnabled();
      updateProgress();
    }
  }
}
