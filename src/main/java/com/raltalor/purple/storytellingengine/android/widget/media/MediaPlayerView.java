/*
 * An abstract FrameLayout that holds a media player and puts playback behind an optional start
 * delay, leaving the player work to subclasses through abstract hooks such as prepare,
 * startPlayback, stopPlayback and onStartDelayElapsed. start() and resume() post a delayed message
 * to a main-looper Handler. When that message arrives, handleMessage sets delayElapsed and calls
 * onStartDelayElapsed. pause(), onDetach() and detaching from the window drop any queued start.
 * Touch interception, scroll checks, measuring and load-error logging all go through the owning
 * widget controller, while playback settings are plain fields that the controller sets and
 * subclasses read.
 */
package com.raltalor.purple.storytellingengine.android.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MediaPlayerView extends FrameLayout implements Handler.Callback {
    private static final Logger logger = LoggerFactory.getLogger(MediaPlayerView.class);

    /**
     * Message code for the delayed start; handleMessage acts only on this code and hasPendingStart
     * looks for it.
     */
    private static final int MSG_START = 10;
    /**
     * Bound to the main looper with this view as callback, so handleMessage runs on the UI thread
     * whichever thread scheduled the start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private final MediaWidgetController<? extends MediaWidget, ? extends MediaPlayerView> widgetController;
    protected boolean autoPlay;
    protected boolean delayElapsed;
    protected String mediaFilePath;
    protected boolean showControls;
    protected boolean loop;
    protected int startDelay;
    protected boolean started;
    /**
     * Set by showLoadError and cleared by reset(); while it is set, start() schedules nothing.
     */
    private boolean errorShown;

    protected MediaPlayerView(Context context,
            MediaWidgetController<? extends MediaWidget, ? extends MediaPlayerView> widgetController) {
        super(context);
        this.widgetController = widgetController;
    }

    /**
     * Maps the 'what' code of a MediaPlayer error to short text; any other code falls back to its
     * decimal form, e.g. 42 becomes "42".
     */
    protected static String mediaErrorMessage(int error) {
        switch (error) {
            case MediaPlayer.MEDIA_ERROR_IO:
                return "I/O Error";
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return "Malformed media file";
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "Timeout";
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return "Unsupported codec";
            default:
                return Integer.toString(error);
        }
    }

    /**
     * Same mapping for the 'extra' code of a MediaPlayer error, with the same numeric fallback.
     */
    protected static String extraErrorMessage(int extra) {
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                return "Unknown error";
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "Internal error";
            default:
                return Integer.toString(extra);
        }
    }

    /**
     * Hides the media controls.
     */
    protected abstract void hideControls();

    /**
     * A MATCH_PARENT child gets exactly the parent's measured size; WRAP_CONTENT or a fixed size
     * is capped at that size instead.
     */
    private static int toMeasureMode(int layoutParamsSize) {
        return layoutParamsSize == LayoutParams.MATCH_PARENT
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
    }

    /**
     * Passing null removes every queued message and callback of this handler, not only MSG_START.
     */
    private void removePendingMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public final void reset() {
        prepare();
        stopPlayback();
        // Cleared after stopping, so a later start() can schedule playback again after a load
        // error.
        errorShown = false;
    }

    /**
     * Stops the player.
     */
    protected abstract void stopPlayback();

    protected boolean hasPendingStart() {
        return handler.hasMessages(MSG_START);
    }

    public final void initMedia(boolean shouldPrepareEagerly) {
        onInitMedia(shouldPrepareEagerly);
    }

    protected abstract void onInitMedia(boolean shouldPrepareEagerly);

    /**
     * Logs a WARN entry under the widget's name in the engine log, then stops playback and sets
     * errorShown, which blocks start() until reset().
     */
    protected void showLoadError(String message) {
        widgetController.getEngine().getLog()
                .add(StorytellingLog.LogMessage.builder(widgetController.getWidget().getName())
                        .setLevel(StorytellingLog.LogMessage.LogLevel.WARN)
                        .setMessage(String.format("Could not load media (%s)", message))
                        .build());
        stopPlayback();
        errorShown = true;
    }

    public void pause() {
        logger.debug("pause for {}", mediaFilePath);
        // Drops any queued delayed start first, so a start scheduled earlier cannot fire while the
        // view is paused.
        removePendingMessages();
        onPause();
    }

    protected abstract void onPause();

    protected abstract void showControls();

    /**
     * Continues playback after {@link #pause()} if auto play is enabled.
     */
    public void resume() {
        logger.debug("resume for {}", mediaFilePath);
        // Without autoPlay nothing restarts. If started is set and there is a delay, playback
        // rewinds and waits the full delay again, e.g. startDelay 2000 gives seekTo(0) and then a
        // start 2000 ms later; otherwise playback begins at once.
        if (autoPlay) {
            if (started && startDelay > 0) {
                seekTo(0);
                scheduleStart();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Starts the player without a start delay.
     */
    protected abstract void startPlayback();

    /**
     * Seeks to the specified time in milliseconds.
     */
    public abstract void seekTo(long milliSeconds);

    public final void start() {
        logger.debug("start for {}", mediaFilePath);
        // This only queues the start; playback begins when the delayed message is handled.
        if (autoPlay && !errorShown) {
            scheduleStart();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction) || widgetController.canSwipeHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction) || widgetController.canSwipeVertically(direction);
    }

    protected void scheduleStart() {
        // startDelay is in milliseconds; a delay of 0 still posts a message instead of starting
        // synchronously, and each call queues another message.
        handler.sendEmptyMessageDelayed(MSG_START, startDelay);
    }

    protected abstract void onStartDelayElapsed();

    protected abstract long getCurrentProgress();

    /**
     * Duration of the media file.
     */
    public abstract long getDuration();

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public int getStartDelay() {
        return startDelay;
    }

    protected abstract void prepare();

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_START) {
            // Set before the hook runs, so the subclass sees the delay as elapsed inside
            // onStartDelayElapsed.
            delayElapsed = true;
            onStartDelayElapsed();
        }
        return false;
    }

    /**
     * Called when the view is detached from its window; drops a pending delayed start.
     */
    public void onDetach() {
        removePendingMessages();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending start is removed before the superclass handles the detach.
        onDetach();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return widgetController.onSwipeTouch(this, ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller returns {width, height}; each child that is not GONE is then measured
        // against those two sizes.
        final int[] dimensions = widgetController.measure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dimensions[0], dimensions[1]);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
                int childMeasureSpecWidth = MeasureSpec.makeMeasureSpec(dimensions[0],
                        toMeasureMode(childLayoutParams.width));
                int childMeasureSpecHeight = MeasureSpec.makeMeasureSpec(dimensions[1],
                        toMeasureMode(childLayoutParams.height));
                child.measure(childMeasureSpecWidth, childMeasureSpecHeight);
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public void setShowControls(boolean show) {
        this.showControls = show;
    }

    /**
     * Unlike setShowControls, this also shows or hides the controls right away.
     */
    public void setShowControlsAndUpdate(boolean show) {
        setShowControls(show);
        if (show) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * In milliseconds, since it is passed straight to sendEmptyMessageDelayed.
     */
    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }
}
