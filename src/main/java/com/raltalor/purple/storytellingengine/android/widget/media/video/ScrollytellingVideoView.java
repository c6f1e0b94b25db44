/*
 * A scroll-driven video view: a TextureVideoView shows the video and an ImageView sits on top of
 * it showing the first frame, while the start, pause, prepare and controls hooks do nothing.
 * onInitMedia loads that frame off the main thread for file URIs and hands the path to the video
 * view. onPrepared unlocks seekTo, and 250 ms after the first seek completes the frame is hidden.
 * Errors set hasError, which, together with alpha and scale, decides whether an unhandled
 * touch-down is consumed.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.raltalor.android.widget.TextureVideoView;
import com.raltalor.purple.storytellingengine.android.graphics.BackgroundColorDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import util.UriUtils;
import util.ViewUtils;

public class ScrollytellingVideoView extends BaseVideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final Logger LOG = LoggerFactory.getLogger(ScrollytellingVideoView.class);

    private final TextureVideoView videoView;
    private final ImageView thumbnailView;

    /**
     * Pending first-frame load. A new onInitMedia disposes it before starting another, and both
     * callbacks clear it.
     */
    private Disposable thumbnailRequest;

    /**
     * Set by onPrepared; until then seekTo drops every request.
     */
    private boolean prepared;
    /**
     * Last position passed to the video view. The starting value is far below any real position,
     * so a first seek to 0 gives an absolute difference of 9223372036854775807, above 33, and goes
     * through.
     */
    private long seekPosition = -9223372036854775807L;
    /**
     * Set when the path is empty or the player reports an error, and cleared by setMediaFilePath;
     * onTouchEvent reads it.
     */
    private boolean hasError;

    public ScrollytellingVideoView(Context context, VideoWidgetController controller) {
        super(context, controller);

        videoView = new TextureVideoView(context);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        //noinspection WrongConstant
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(layoutParams);
        addView(videoView);

        thumbnailView = new ImageView(context);
        //noinspection WrongConstant
        FrameLayout.LayoutParams thumbnailLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        thumbnailLayoutParams.gravity = Gravity.CENTER;
        thumbnailView.setLayoutParams(thumbnailLayoutParams);
        // Added after the video view, so the frame is drawn on top and covers the video until it
        // is hidden.
        addView(thumbnailView);

        requestLayout();
    }

    @Override
    protected void hideControls() {
        // do nothing
    }

    @Override
    protected void showControls() {
        // do nothing
    }

    @Override
    protected void prepare() {
        // do nothing
    }

    @Override
    protected void onInitMedia(boolean shouldPrepareEagerly) {
        LOG.warn("initMedia[shouldPrepareEagerly={}]", shouldPrepareEagerly);
        // With an empty path no video is set and touches are not claimed.
        if (!TextUtils.isEmpty(mediaFilePath)) {
            if (thumbnailRequest != null) {
                thumbnailRequest.dispose();
            }
            // The callable runs on the io scheduler and yields a frame only for file URIs. For any
            // other URI it returns null, which makes this RxJava 2 Maybe complete empty, so
            // neither callback runs.
            thumbnailRequest = Maybe.fromCallable(() -> {
                if (UriUtils.isFileUri(mediaFilePath)) {
                    String path = UriUtils.toFilePath(mediaFilePath);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                    // Takes the sync frame nearest time 0.
                    Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    retriever.release();
                    return bitmap;
                }
                return null;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                        // Runs on the main thread, like the frame update below.
                        thumbnailRequest = null;
                        thumbnailView.setImageBitmap(bitmap);
                        thumbnailView.setVisibility(VISIBLE);
                    }, e -> {
                        thumbnailRequest = null;
                        LOG.warn("Could not load thumbnail: {}", e.getMessage(), e);
                    });
            // Set right away, without waiting for the thumbnail.
            videoView.setVideoPath(mediaFilePath);
        } else {
            hasError = true;
        }
    }

    @Override
    protected void startPlayback() {
        // do nothing
    }

    @Override
    protected void onStartDelayElapsed() {
        // do nothing
    }

    @Override
    protected void onPause() {
        // do nothing
    }

    @Override
    protected void stopPlayback() {
        videoView.stopPlayback();
        // Resetting this stops the next seek from being compared with a position from before the
        // stop.
        seekPosition = -9223372036854775807L;
    }

    @Override
    public void seekTo(long progress) {
        // Seeks within 33 of the last applied one are dropped. After 1000, a request for 1020 is
        // ignored and one for 1040 is sent.
        if (prepared && Math.abs(seekPosition - progress) > 33) {
            seekPosition = progress;
            videoView.seekTo((int) progress);
        }
    }

    @Override
    protected long getCurrentProgress() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hasError = true;
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call its
        // completion listener.
        videoView.stopPlayback();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LOG.debug("onPrepared for {}", mediaFilePath);
        // One-shot listener: it removes itself, so only the first completed seek schedules hiding
        // the thumbnail.
        mp.setOnSeekCompleteListener(mp1 -> {
            mp1.setOnSeekCompleteListener(null);
            // hide the thumbnail shortly after the first seek has completed
            postDelayed(() -> {
                thumbnailView.setVisibility(GONE);
                thumbnailView.setImageBitmap(null);
            }, 250);
        });
        // Set after the listener is installed, so the first seekTo this allows is caught by it.
        prepared = true;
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = MotionEventCompat.getActionMasked(event);
        // If super leaves ACTION_DOWN unhandled, the gesture is claimed only when the view is
        // visible, not scaled to zero and error-free; claiming DOWN routes the rest of the gesture
        // here.
        if (!handled && action == MotionEvent.ACTION_DOWN) {
            boolean hasZeroScale = ViewUtils.getViewScale(this) == 0f;
            boolean isTransparent = getAlpha() == 0f;
            return !isTransparent && !hasZeroScale && !hasError;
        }
        return handled;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (getBackground() instanceof BackgroundColorDrawable) {
            BackgroundColorDrawable backgroundColorDrawable = (BackgroundColorDrawable) getBackground();
            ShadowDrawable shadowDrawable = backgroundColorDrawable.getShadowDrawable();
            if (shadowDrawable != null) {
                // The shadow shows only at full opacity; alpha 0.99 hides it.
                shadowDrawable.setVisible(alpha >= 1, false);
            }
        }
    }
}
