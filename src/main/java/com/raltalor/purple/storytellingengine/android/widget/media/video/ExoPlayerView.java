package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.AspectRatioFrameLayout;

import com.raltalor.purple.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A facility for displaying the playback of video representations utilizing a {@link TextureView}.
 * See {@link SurfaceHolder.Callback}.
 */

public class ExoPlayerView extends FrameLayout implements Player.Listener, AnalyticsListener, SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

  private static final Logger logger = LoggerFactory.getLogger(ExoPlayerView.class);

  private final DefaultBandwidthMeter bandwidthMeter;
  private final DataSource.Factory dataSourceFactory;
  private final ExoPlayerPlaybackControlView controlView;
  private final View thumbnailView;
  private final AspectRatioFrameLayout aspectRatioFrame;
  private ExoPlayer player;
  private boolean useControls;
  private boolean keepScreenOnWhenPlaying;
  private int lastPlaybackState = Player.STATE_IDLE;
  /**
   * Each player callback supplies only one of these two values, so the other is cached here for
   * onStateChanged.
   */
  private boolean playWhenReady;
  private final ViewGroup.LayoutParams layoutParams;
  private Surface surface;
  private View textureView;

  /**
   * Instantiates a new Exo player view.
   *
   * @param context the context
   */
  public ExoPlayerView(Context context) {
    this(context, null);
  }

  /**
   * Instantiates a new Exo player view.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  public ExoPlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Instantiates a new Exo player view.
   *
   * @param context      the context
   * @param attrs        the attrs
   * @param defStyleAttr the def style attr
   */
  public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    aspectRatioFrame = new AspectRatioFrameLayout(context);
    // The theme wrapper applies the player style to the controls only.
    controlView = new ExoPlayerPlaybackControlView(new ContextThemeWrapper(context, R.style.ste_PlayerTheme));
    thumbnailView = new View(context);

    bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
    dataSourceFactory = createDataSourceFactory(true);
    player = new ExoPlayer.Builder(context).build();
    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // The controls are added after the video frame so they draw on top of it.
    addView(aspectRatioFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    addView(controlView, layoutParams);

    createTextureView(context);

    // Index 1 relies on createTextureView having put the texture view at index 0, so the thumbnail
    // draws over the video.
    aspectRatioFrame.addView(thumbnailView, 1);
    thumbnailView.setVisibility(GONE);

    player.addListener(this);
    player.addAnalyticsListener(this);
  }

  private void createTextureView(Context context) {
    textureView = new TextureView(context);
    ((TextureView)textureView).setSurfaceTextureListener(this);
    textureView.setLayoutParams(layoutParams);
    aspectRatioFrame.addView(textureView, 0);
  }

  private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
    // With a meter, transfers through both the default factory and its HTTP factory are reported
    // to it.
    return new DefaultDataSourceFactory(getContext(), useBandwidthMeter ? bandwidthMeter : null, createHttpDataSourceFactory(useBandwidthMeter));
  }

  private HttpDataSource.Factory createHttpDataSourceFactory(boolean useBandwidthMeter) {
    // Redirects between protocols, such as http to https, are followed.
    DefaultHttpDataSource.Factory result = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(getContext(), "STE Android")).setAllowCrossProtocolRedirects(true);

    if (useBandwidthMeter) {
      result.setTransferListener(bandwidthMeter);
    }
    return result;
  }

  /**
   * The content type is inferred from the extension of the last path segment. A path with no
   * segment yields null, and an unrecognised type throws IllegalStateException. For SS and DASH,
   * manifests load through a factory without the meter while chunks use dataSourceFactory.
   */
  private MediaSource createMediaSource(Uri uri, boolean useBandwidthMeter) {
    String lastPathSegment = uri.getLastPathSegment();
    if (TextUtils.isEmpty(lastPathSegment)) {
      return null;
    }
    int type = Util.inferContentType(lastPathSegment);
    MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();
    return switch (type) {
      case C.CONTENT_TYPE_SS ->
          new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), createDataSourceFactory(false)).createMediaSource(mediaItem);
      case C.CONTENT_TYPE_DASH ->
          new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), createDataSourceFactory(false)).createMediaSource(mediaItem);
      case C.CONTENT_TYPE_HLS ->
          new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
      case C.CONTENT_TYPE_OTHER ->
          new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(mediaItem);
      default ->
          throw new IllegalStateException("Unsupported type: " + type);
    };

  }

  /**
   * The thumbnail is dropped as soon as playback is requested. Buffering, ended and paused-ready
   * states keep the controls up indefinitely; playing-ready uses the default timeout.
   */
  private void onStateChanged(boolean playWhenReady, int playbackState) {
    if (playWhenReady && thumbnailView.getVisibility() != GONE) {
      thumbnailView.setVisibility(GONE);
    }

    switch (playbackState) {
      case Player.STATE_BUFFERING:
      case Player.STATE_ENDED:
        if (useControls) {
          controlView.show(0);
        }
        break;
      case Player.STATE_READY:
        if (useControls) {
          if (playWhenReady) {
            controlView.show(ExoPlayerPlaybackControlView.DEFAULT_SHOW_TIMEOUT_MS);
          } else {
            controlView.show(0);
          }
        }
        break;
      default:
        // do nothing in other cases
        break;
    }
    this.playWhenReady = playWhenReady;
    lastPlaybackState = playbackState;
    updateKeepScreenOn(playWhenReady, playbackState);
  }

  /**
   * Clearing the listener first keeps removeView from calling onSurfaceTextureDestroyed, so the
   * surface is released here once.
   */
  private void releaseSurface() {
    ((TextureView)textureView).setSurfaceTextureListener(null);
    aspectRatioFrame.removeView(textureView);

    if (surface != null) {
      surface.release();
      surface = null;
    }
  }

  private void updateKeepScreenOn(boolean playWhenReady, int playbackState) {
    // The screen stays on only while playback is requested, the player is ready or buffering, and
    // the flag is set. Focus is requested so key events can reach dispatchKeyEvent.
    boolean keepScreenOn = playWhenReady && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) && keepScreenOnWhenPlaying;
    if (keepScreenOn) {
      requestFocus();
    }
    setKeepScreenOn(keepScreenOn);
  }

  /**
   * Add a listener to receive events.
   *
   * @param listener the listener
   */
  public void addPlayerListener(Player.Listener listener) {
    player.addListener(listener);
  }

  // Player.Listener
  @Override
  public void onPlaybackStateChanged(int playbackState) {
    onStateChanged(playWhenReady, playbackState);
  }

  /**
   * Sets fullscreen mode from host app
   *
   * @param fullscreenMode    whether fullscreen mode should be supported at all
   * @param fullscreenState   whether this player instance is in fullscreen mode
   * @param fullscreenListener that will handle fullscreen events from controls
   */
  public void setup(boolean fullscreenMode,
                                boolean fullscreenState,
                                ExoPlayerPlaybackControlView.WindowModeToggleListener fullscreenListener) {
    // When fullscreen is unsupported, the button is hidden and the listener dropped; the stored
    // fullscreen state is left as it was.
    if (fullscreenMode) {
      controlView.setFullscreenButtonEnabled(true);
      controlView.setIsInFullscreen(fullscreenState);
      controlView.setFullscreenListener(fullscreenListener);
    } else {
      controlView.setFullscreenButtonEnabled(false);
      controlView.setFullscreenListener(null);
    }
  }

  /**
   * Sets media source for player.
   *
   * @param path             the path
   * @param useBandwidthMeter the use bandwidth meter
   */
  public void prepare(String path, boolean useBandwidthMeter) {
    MediaSource mediaSource;

    // Paths without a last segment are rejected here.
    Uri uri = Uri.parse(path);
    mediaSource = createMediaSource(uri, useBandwidthMeter);

    if (mediaSource == null) {
      throw new IllegalArgumentException("Invalid media path");
    } else {
      player.setMediaSource(mediaSource);
      player.prepare();
    }
  }

  /**
   * Detaches this view and its controls from the player and releases the surface.
   *
   * @param resetPosition whether the player should also be released and all child views removed
   */
  public void release(boolean resetPosition) {
    // The texture view is removed in either case and only reset() creates a new one. With
    // resetPosition the player is released too, and all children, including the controls, are
    // removed.
    player.removeAnalyticsListener(this);
    player.removeListener(this);
    player.setVideoSurface((Surface) null);
    controlView.setFullscreenListener(null);
    controlView.setPlayer(null);
    releaseSurface();

    if (resetPosition) {
      player.release();
      removeAllViews();
    }
  }

  /**
   * Remove a listener.
   *
   * @param listener the listener
   */
  public void removePlayerListener(Player.Listener listener) {
    player.removeListener(listener);
  }

  // AnalyticsListener
  @Override
  public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    // Non-square pixels are accounted for: 720x576 with a pixel ratio of 16/15 gives about 1.33. A
    // height of 0 falls back to 1.
    aspectRatioFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
  }

  /**
   * Completely recreates the {@link ExoPlayer} object and all the dependencies related to it and the view.
   */
  public void reset() {
    // The old player is released before a new one is built. Listeners are re-added, and the
    // controls are rebound only when in use.
    releaseSurface();

    player.release();
    player = new ExoPlayer.Builder(getContext()).build();
    player.addListener(this);
    player.addAnalyticsListener(this);
    if (useControls) {
      controlView.setPlayer(player);
    }

    createTextureView(getContext());
  }

  /**
   * Attempts to seek to the specified time in the current window.
   *
   * @param positionMs the new playback position in milliseconds
   */
  public void seekTo(long positionMs) {
    player.seekTo(positionMs);
  }

  /**
   * Stops the player.
   */
  public void stop() {
    player.stop();
  }

  // AnalyticsListener
  @Override
  public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object surface, long renderTimeMs) {
    // Hide the thumbnail once a frame has been rendered
    thumbnailView.setVisibility(GONE);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // With controls enabled, every key event goes to the control view instead of the children.
    return useControls ? controlView.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
  }

  // AnalyticsListener
  @Override
  public void onVideoEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters) {
    // The thumbnail reappears when the video renderer is enabled and stays until the first frame
    // is rendered or video is disabled.
    if (thumbnailView.getVisibility() != VISIBLE) {
      thumbnailView.setVisibility(VISIBLE);
    }
  }

  /**
   * Gets current position in milliseconds.
   *
   * @return the current position in milliseconds
   */
  public long getCurrentPosition() {
    return player.getCurrentPosition();
  }

  /**
   * Gets total duration in milliseconds.
   *
   * @return the duration in milliseconds
   */
  public long getDuration() {
    return player.getDuration();
  }

  /**
   * Returns whether playback should proceed when {@link Player#STATE_READY}.
   *
   * @return whether playback should proceed when ready
   * @see Player#getPlayWhenReady()
   */
  public boolean getPlayWhenReady() {
    return player.getPlayWhenReady();
  }

  /**
   * Returns the current playback state.
   *
   * @return the playback state
   * @see Player#STATE_IDLE
   * @see Player#STATE_BUFFERING
   * @see Player#STATE_READY
   * @see Player#STATE_ENDED
   */
  public int getPlaybackState() {
    return player.getPlaybackState();
  }

  // Player.Listener
  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
    onStateChanged(playWhenReady, lastPlaybackState);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
    // The Surface wraps the texture and is released in onSurfaceTextureDestroyed. Returning true
    // there lets the system release the SurfaceTexture.
    surface = new Surface(texture);
    player.setVideoSurface(surface);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    player.setVideoSurface((Surface) null);
    surface.release();
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only touch-down is handled. The controls toggle only while playing or in fullscreen, and a
    // paused fullscreen player shows them indefinitely. Returning true unless idle keeps the rest
    // of the gesture here.
    if (useControls && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      int state = getPlaybackState();
      boolean isReady = state == Player.STATE_READY;
      boolean isIdle = state == Player.STATE_IDLE;
      boolean playWhenReady = getPlayWhenReady();
      boolean isPaused = isReady && !playWhenReady;
      if ((isReady && playWhenReady) || controlView.isInFullscreen()) {
        if (controlView.isVisible()) {
          controlView.hideAnimated();
        } else {
          controlView.showAnimated(isPaused ? 0 : ExoPlayerPlaybackControlView.DEFAULT_SHOW_TIMEOUT_MS);
        }
      }
      return !isIdle;
    } else {
      return false;
    }
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    if (!useControls) {
      return false;
    }

    controlView.show();
    return true;
  }

  /**
   * Whether the screen should stay on, if the player is {@link Player#getPlayWhenReady()}.
   *
   * @param keepScreenOnWhenPlaying To control whether the screen should stay on, if the player is
   *                                {@link Player#getPlayWhenReady()}.
   */
  public void setKeepScreenOnWhenPlaying(boolean keepScreenOnWhenPlaying) {
    this.keepScreenOnWhenPlaying = keepScreenOnWhenPlaying;
  }

  /**
   * Sets whether playback should proceed when {@link Player#STATE_READY}.
   *
   * @param playWhenReady whether playback should proceed when ready
   * @see Player#setPlayWhenReady(boolean)
   */
  public void setPlayWhenReady(boolean playWhenReady) {
    player.setPlayWhenReady(playWhenReady);
  }

  /**
   * Sets an image to be displayed before the video starts playing.
   *
   * @param bitmap the thumbnail bitmap
   */
  public void setThumbnail(Bitmap bitmap) {
    // Ignored once playback is requested. The bitmap's ratio applies until onVideoSizeChanged
    // reports the video size.
    if (bitmap == null || player.getPlayWhenReady()) {
      return;
    }
    BitmapDrawable image = new BitmapDrawable(getContext().getResources(), bitmap);
    thumbnailView.setBackground(image);
    thumbnailView.setVisibility(VISIBLE);

    float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
    aspectRatioFrame.setAspectRatio(ratio);
  }

  /**
   * Whether playback controls are shown and react to touch, trackball and key events.
   *
   * @param useControls the use controls
   */
  public void setUseControls(boolean useControls) {
    // Enabling binds the player and shows the controls indefinitely; disabling hides them and
    // unbinds the player.
    if (useControls) {
      controlView.setPlayer(player);
      controlView.show(0);
    } else {
      controlView.hide();
      controlView.setPlayer(null);
    }
    this.useControls = useControls;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surface = holder.getSurface();
    player.setVideoSurface(surface);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    player.setVideoSurface((Surface) null);
    surface.release();
  }

  // AnalyticsListener
  @Override
  public void onVideoDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters) {
    thumbnailView.setVisibility(GONE);
  }
}
