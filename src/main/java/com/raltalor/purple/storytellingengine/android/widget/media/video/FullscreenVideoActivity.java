/*
 * Shows one video fullscreen in its own activity, configured by intent extras that createIntent
 * writes and onCreate reads back. onCreate stores the extras in fields and then sets the layout,
 * which calls onContentChanged to bind and prepare the player view. onPause and onResume save and
 * restore the position in the shared PlaybackPositionStore, keyed by mediaId. Leaving goes through
 * toggleWindowMode, which saves the position, returns mediaId, play state and completion as the
 * activity result, stops the player and finishes. Player callbacks keep playing up to date, so the
 * end of the video can loop, pause or leave according to StopBehavior.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.raltalor.purple.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import util.VideoThumbnailUtils;

public class FullscreenVideoActivity extends AppCompatActivity implements Player.Listener, ExoPlayerPlaybackControlView.WindowModeToggleListener {

    private static final Logger LOG = LoggerFactory.getLogger(FullscreenVideoActivity.class);
    private ExoPlayerView playerView;
    private PlaybackPositionStore positionStore;

    private String contentUri;
    private boolean loop;
    private boolean controls;
    private boolean autoPlay;
    private String mediaId;
    private StopBehavior stopBehavior;
    private boolean allowToggle;

    private FullscreenOrientationMode orientationMode;
    private Disposable thumbnailRequest;

    private boolean playing;
    private boolean completed;
    private boolean wasPlaying;

    /**
     * The extra keys must match those read in onCreate. orientationMode travels as its ordinal and
     * is decoded by index into values(), so a null orientationMode throws here.
     */
    public static Intent createIntent(Context context, String contentUri, boolean loop, boolean controls, String mediaId, StopBehavior stopBehavior, boolean allowToggle, FullscreenOrientationMode orientationMode, int activityOrientation, boolean play) {
        Intent intent = new Intent(context, FullscreenVideoActivity.class);
        intent.putExtra("contentUri", contentUri);
        intent.putExtra("loop", loop);
        intent.putExtra("controls", controls);
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("stopBehavior", stopBehavior);
        intent.putExtra("allowToggle", allowToggle);
        intent.putExtra("orientationMode", orientationMode.ordinal());
        intent.putExtra("orientation", activityOrientation);
        intent.putExtra("play", play);
        return intent;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The end is handled only while playing is true, which onPlayWhenReadyChanged keeps equal
        // to the play-when-ready flag. Looping seeks to 0 and leaves that flag set, so playback
        // continues from the start.
        if (state == Player.STATE_ENDED && playing) {
            if (loop) {
                playerView.seekTo(0);
            } else {
                // Marking completion lets onBackPressed leave through toggleWindowMode even when
                // allowToggle is false.
                completed = true;
                switch (stopBehavior) {
                    case STAY_FULLSCREEN:
                        playerView.setPlayWhenReady(false);
                        break;
                    case LEAVE_FULLSCREEN:
                        toggleWindowMode();
                        break;
                }
            }
        }
    }

    @Override
    public void toggleWindowMode() {
        // The position is saved before stop so that whoever reads the store next for this mediaId
        // resumes at the same point.
        long position = playerView.getCurrentPosition();
        positionStore.setPosition(mediaId, position);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("mediaId", mediaId);
        // This reports play-when-ready, which a STAY_FULLSCREEN ending has already cleared.
        resultIntent.putExtra("isPlaying", playerView.getPlayWhenReady());
        resultIntent.putExtra("isCompleted", completed);
        setResult(RESULT_OK, resultIntent);
        playerView.stop();
        finish();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        LOG.error("Error while initialising or playing media file: [error={}]", error.toString());
        // Set so that back presses after an error also leave through toggleWindowMode.
        completed = true;
        // Requests the sensor variant of the current orientation, so the screen can only flip
        // within landscape or within portrait. Any value other than landscape maps to portrait.
        int currentOrientation = getResources().getConfiguration().orientation;
        switch (currentOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }

        // The dialog cannot be cancelled, so its OK button is the only way out, and it leaves
        // through toggleWindowMode.
        new AlertDialog.Builder(this).setMessage(R.string.ste_video_error)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> toggleWindowMode())
                .setCancelable(false)
                .show();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Mirrors the flag for onPlaybackStateChanged, whatever the reason for the change.
        playing = playWhenReady;
    }

    @Override
    public void onBackPressed() {
        // Otherwise the default back handling closes the activity without calling setResult, so
        // the caller gets RESULT_CANCELED and no mediaId.
        if (allowToggle || completed) {
            toggleWindowMode();
        } else {
            //noinspection deprecation
            super.onBackPressed();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs from setContentView in onCreate, so the extras fields are already filled in when
        // they are read here.
        playerView = findViewById(R.id.ste_player_view);
        playerView.setup(allowToggle, true, this);
        playerView.setKeepScreenOnWhenPlaying(true);
        playerView.setUseControls(controls);
        try {
            // If prepare throws IllegalArgumentException, the activity is finished instead of
            // playing.
            playerView.prepare(contentUri, loop);
            playing = autoPlay;
            playerView.setPlayWhenReady(autoPlay);
        } catch (IllegalArgumentException e) {
            LOG.warn("Error while initializing video: {}", e.getMessage(), e);
            finish();
        }
        if (!autoPlay) {
            // When not auto-playing, the view shows a still frame taken at the stored position. It
            // is loaded on an io thread and delivered on the main thread. On completion the field
            // is cleared, so onDestroy does not dispose a finished request.
            thumbnailRequest = Observable.fromCallable(() -> {
                // the thumbnail lookup expects microseconds
                long position = positionStore.getPosition(mediaId) * 1000L;
                return VideoThumbnailUtils.getVideoFrame(contentUri, 1, position);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> playerView.setThumbnail(bitmap), e -> LOG.warn("Could not load thumbnail: {}", e.getMessage()), () -> thumbnailRequest = null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        positionStore = PlaybackPositionStore.getInstance();
        contentUri = intent.getStringExtra("contentUri");
        loop = intent.getBooleanExtra("loop", false);
        controls = intent.getBooleanExtra("controls", false);
        mediaId = intent.getStringExtra("mediaId");
        stopBehavior = ((StopBehavior) intent.getSerializableExtra("stopBehavior"));
        // Reverses the ordinal encoding in createIntent and falls back to MATCH_APP when the extra
        // is absent.
        orientationMode = FullscreenOrientationMode.values()[intent.getIntExtra("orientationMode", FullscreenOrientationMode.MATCH_APP.ordinal())];
        allowToggle = intent.getBooleanExtra("allowToggle", false);
        autoPlay = intent.getBooleanExtra("play", false);

        // This must follow the extras reads because it triggers onContentChanged, which uses them.
        setContentView(R.layout.ste_fullscreen_video);

        switch (orientationMode) {
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case DYNAMIC:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case MATCH_APP:
                // MATCH_APP applies the orientation value passed in the extra, or unspecified if
                // it is missing.
                setRequestedOrientation(intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending thumbnail from being delivered to the view that is released
        // below.
        if (thumbnailRequest != null) {
            thumbnailRequest.dispose();
            thumbnailRequest = null;
        }

        if (playerView != null) {
            playerView.stop();
            playerView.release(true);
            playerView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The listener is removed before playback is paused, so this pause does not reach
        // onPlayWhenReadyChanged and playing keeps its value.
        playerView.removePlayerListener(this);
        // Remembered so that onResume restarts playback only if it was running when the activity
        // paused.
        wasPlaying = playerView.getPlayWhenReady();
        long position = playerView.getCurrentPosition();
        positionStore.setPosition(mediaId, position);
        if (wasPlaying) {
            playerView.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks to the stored position, which onPause wrote, before the listener is re-attached
        // and playback is resumed.
        long position = positionStore.getPosition(mediaId);
        playerView.seekTo(position);
        playerView.addPlayerListener(this);
        if (wasPlaying) {
            playerView.setPlayWhenReady(true);
        }
    }

}
