/*
 * Plays one audio file through an Android MediaPlayer inside a widget view, with an optional
 * play/pause button, seek bar and position and duration labels. onInitMedia creates the player and
 * prepares it asynchronously. A start request that arrives before onPrepared is stored in
 * pendingPlay and replayed once preparation finishes. While playing, message 20 on progressHandler
 * refreshes the seek bar and labels about once per second of playback and reschedules itself. The
 * prepared flag guards most player calls, and stopPlayback releases the player and clears it.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltalor.purple.android.R;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.widget.ForegroundWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaPlayerView;

import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayerView extends MediaPlayerView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, ForegroundWidget<AudioMediaModel, AudioPlayerController> {

    private static final Logger logger = LoggerFactory.getLogger(AudioPlayerView.class);
    private final AudioPlayerController controller;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    /**
     * formatter writes into this builder, so formatTime empties it before each use and one buffer
     * serves every label.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private ImageButton playButton;
    private final Handler progressHandler;
    private MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until stopPlayback; position and duration are read from the player only
     * while it is set.
     */
    private boolean prepared;
    /**
     * Set while the user drags the seek bar, so progress ticks stop moving the thumb under the
     * finger.
     */
    private boolean tracking;
    /**
     * Records a start request made before preparation finished; onPrepared replays it.
     */
    private boolean pendingPlay;
    private Drawable foregroundDrawable;

    public AudioPlayerController getController() {
        return controller;
    }

    @Override
    public AudioMediaModel getModel() {
        return controller.getWidget();
    }

    public AudioPlayerView(Context context, AudioPlayerController controller) {
        super(context, controller);
        this.controller = controller;
        // The view is the handler's callback, so message 20 arrives in handleMessage on the looper
        // of the thread that built the view.
        progressHandler = new Handler(this);
    }

    /**
     * Pushes the player's position into the seek bar and labels and returns it in milliseconds;
     * returns 0 without touching the UI while dragging or before preparation.
     */
    private int getProgress() {
        if (mediaPlayer == null || tracking || !prepared) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (seekBar != null && duration > 0) {
            // The bar runs from 0 to 1000, so position 45000 of duration 180000 gives 1000 * 45000
            // / 180000 = 250. The long keeps the product from overflowing int.
            long pos = 1000L * position / duration;
            seekBar.setProgress((int) pos);
        }
        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
        if (positionText != null) {
            positionText.setText(formatTime(position));
        }

        return position;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ste_audio_player, this, true);
        playButton = (ImageButton) findViewById(R.id.ste_play_button);
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(this);
        }
        seekBar = (SeekBar) findViewById(R.id.ste_seek_bar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
            // Progress is kept in thousandths of the duration, matching getProgress and
            // onProgressChanged.
            seekBar.setMax(1000);
        }
        durationText = (TextView) findViewById(R.id.ste_duration_text);
        positionText = (TextView) findViewById(R.id.ste_position_text);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Used from onCompletion only when controls are shown, so positionText and playButton have
     * been inflated; shows the full duration as the final position.
     */
    private void showStoppedState() {
        if (!prepared) {
            return;
        }
        positionText.setText(formatTime(mediaPlayer.getDuration()));
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour; for example, 3725000 gives
     * "1:02:05" and 125000 gives "02:05".
     */
    private String formatTime(int time) {
        int totalSeconds = time / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void updatePlayButton() {
        if (playButton == null) {
            return;
        }
        if (isPlaying()) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    protected void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onInitMedia(boolean shouldPrepareEagerly) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setLooping(loop);
        try {
            mediaPlayer.setDataSource(mediaFilePath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            logger.error("Could not open file {} for playback.", mediaFilePath, e);
            StorytellingLog.LogMessage logMessage = StorytellingLog.LogMessage.builder(controller.getWidget().getName())
                            .setLevel(StorytellingLog.LogMessage.LogLevel.WARN)
                            .setFormattedMessage("Could not open file %s for playback: %s", mediaFilePath, e)
                            .build();
            controller.getEngine().getLog().add(logMessage);
        }
    }

    @Override
    protected void onPause() {
        // Clearing the pending start keeps a preparation that finishes later from starting
        // playback after a pause.
        pendingPlay = false;
        if (prepared) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    protected void hideControls() {
        removeAllViews();
    }

    @Override
    protected void startPlayback() {
        // started is set by onCompletion, so a finished clip ignores this call;
        // onStartDelayElapsed, reached from the play button, clears it again.
        if (started) {
            logger.debug("Cannot resume audio {}, already completed", getModel());
            return;
        }
        onStartDelayElapsed();
    }

    @Override
    public void seekTo(long seekPosition) {
        if (prepared && mediaPlayer != null) {
            // MediaPlayer takes int milliseconds, so longer positions are clamped to
            // Integer.MAX_VALUE.
            mediaPlayer.seekTo(seekPosition > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) seekPosition);
        }
    }

    @Override
    protected void showControls() {
        initViews();
    }

    @Override
    protected void onStartDelayElapsed() {
        // Clears the completion mark so startPlayback works again after a replay.
        started = false;
        if (prepared && mediaPlayer != null) {
            mediaPlayer.start();
            updatePlayButton();
            // The first tick runs at once; handleMessage then schedules the later ones.
            progressHandler.sendEmptyMessage(20);
        } else {
            // start as soon as the player has been prepared
            pendingPlay = true;
        }
    }

    @Override
    protected long getCurrentProgress() {
        if (!prepared) {
            return 0L;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (!prepared || mediaPlayer == null) {
            return 0L;
        }
        return mediaPlayer.getDuration();
    }

    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    @Override
    protected void prepare() {
        // Rewinds to the start without releasing the player: cancels any pending start and
        // progress ticks, pauses and seeks to 0, so prepared stays true for the next start.
        pendingPlay = false;
        if (prepared && mediaPlayer != null) {
            try {
                progressHandler.removeMessages(20);
            } catch (IllegalArgumentException e) {
                logger.warn("Handler for audio progress already removed.");
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 20) {
            try {
                int position = getProgress();
                if (!tracking && isPlaying()) {
                    // Waits until the next whole second of playback; at position 2300 the delay is
                    // 700, so the labels change at 3000.
                    long delay = 1000 - (position % 1000);
                    progressHandler.sendEmptyMessageDelayed(20, delay);
                }
            } catch (IllegalStateException e) {
                logger.warn("Error while calculating progress. This is not necessary harmful as the media player might have gone away in the meantime, so you may safely ignore this warning.", e);
            }
        }
        // Every message, message 20 included, is also passed to the superclass handler.
        return super.handleMessage(msg);
    }

    public boolean isPlaying() {
        // The order matters: the player is only queried once prepared, so this is false before
        // preparation and after stopPlayback.
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ste_play_button) {
            if (isPlaying()) {
                onPause();
            } else {
                onStartDelayElapsed();
            }
            updatePlayButton();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        logger.debug("onCompletion[mp={}", mp);
        // Marks the clip as finished; startPlayback refuses to resume until a new start clears
        // this.
        started = true;
        if (showControls) {
            showStoppedState();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logger.error("Error while initialising or playing media file: [what={}, extra={}]", what, extra);
        showLoadError(String.format("%s, %s", mediaErrorMessage(what), extraErrorMessage(extra)));
        stopPlayback();
        // Returning true tells MediaPlayer that the error is handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        logger.debug("onPrepared[mp={}", mp);
        prepared = true;
        // Replays a start that was requested while preparation was still running.
        if (pendingPlay) {
            onStartDelayElapsed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int newPosition, boolean fromUser) {
        // fromUser separates drags from the setProgress calls in getProgress. Thumb 250 on a
        // 180000 ms clip seeks to 180000 * 250 / 1000 = 45000.
        if (fromUser && prepared) {
            long newSeek = ((long) mediaPlayer.getDuration() * newPosition) / 1000;
            mediaPlayer.seekTo(((int) newSeek));
            if (positionText != null) {
                positionText.setText(formatTime((int) newSeek));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // Stops the ticks during the drag so they do not fight the user.
        progressHandler.removeMessages(20);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // Resyncs the UI with the seek result and restarts ticks; handleMessage only reschedules
        // while playing.
        getProgress();
        updatePlayButton();
        progressHandler.sendEmptyMessage(20);
    }

    @Override
    public void setForegroundDrawable(Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }
}
