/*
 * Plays one video path on this TextureView's surface through a MediaPlayer that the view creates
 * and releases itself. setVideoPath and onSurfaceTextureAvailable both call openVideo, which acts
 * only once a path and a Surface both exist, so whichever arrives second builds the player. The
 * prepared flag guards seekTo, getCurrentPosition and getDuration. The caller's listeners are
 * wrapped rather than set on the player directly.
 */
package com.raltalor.android.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays a video file through a {@link MediaPlayer} onto a {@link TextureView}, with the calls of
 * {@link android.widget.VideoView}. The player is prepared once both the path and the surface are there.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final Logger LOG = LoggerFactory.getLogger(TextureVideoView.class);

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    /**
     * Set by the prepared callback and cleared on error or release; it keeps the position and
     * duration calls away from a player that is not ready.
     */
    private boolean prepared;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    private void openVideo() {
        if (videoPath == null || surface == null) {
            return;
        }
        // Any earlier player is reset and released first, so a new path or surface replaces it
        // instead of leaving two players.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            // With no listener set this returns false, so MediaPlayer treats the error as
            // unhandled.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        });
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // After a failure the player stays until the next release, and prepared stays false.
            // The error listener gets MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as extra.
            LOG.warn("Could not open video {}: {}", videoPath, e.getMessage());
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public void seekTo(int positionMs) {
        if (prepared) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 stands for an unknown duration until the player is prepared.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    /**
     * Stops and releases the player; a later {@link #setVideoPath(String)} opens the video anew.
     */
    public void stopPlayback() {
        release();
        // Clearing the path keeps a later surface from reopening the old video.
        videoPath = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture. The player and Surface
        // built on it are dropped first, and openVideo then waits for the next surface.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
