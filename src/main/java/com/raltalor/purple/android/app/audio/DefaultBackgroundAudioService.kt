/*
 * Runs audio playback as a bound Android service. Clients call load, play, pause, seek and speed
 * methods on an ExoPlayer wrapped in ExoAudioPlayer, and a MediaSession drives the same player
 * through MediaSessionConnector. Player callbacks are turned into a Status value that is pushed
 * through a BehaviorSubject only when it changes, while the position is polled every 500 ms. A
 * MediaController callback watches the session state to enter or leave the foreground with a
 * playback notification and to hold the becoming-noisy receiver. onCreate must run before anything
 * else, because it sets the lateinit fields and first touches the lazy player.
 */
package com.raltalor.purple.android.app.audio

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationManagerCompat
import androidx.media.AudioAttributesCompat
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.raltalor.purple.android.app.audio.BackgroundAudioService.PlayerError
import com.raltalor.purple.android.app.audio.BackgroundAudioService.Position
import com.raltalor.purple.android.app.audio.BackgroundAudioService.Status
import com.raltalor.purple.android.app.purple.PurpleSettingKeys

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import mu.KLogging
import okhttp3.OkHttpClient

/**
 * Acts both as the Android Service and as the BackgroundAudioService API; bound clients reach this
 * instance through LocalBinder.
 */
class DefaultBackgroundAudioService : Service(), BackgroundAudioService {

    companion object : KLogging() {

        /**
         * Explicit intent aimed at this service class, usable for starting or binding it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DefaultBackgroundAudioService::class.java)
        }
    }

    /**
     * Reacts to the session's playback state, which MediaSessionConnector keeps in step with the
     * player. It ties foreground status, the notification and the noisy receiver to that state.
     */
    private inner class MediaCallback() : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
            if (playbackState == null) {
                return
            }
            val state = playbackState.state
            // Paused counts as active along with playing and buffering, so a paused session keeps
            // its foreground notification and noisy receiver.
            if (state == PlaybackStateCompat.STATE_PAUSED ||
                state == PlaybackStateCompat.STATE_PLAYING ||
                state == PlaybackStateCompat.STATE_BUFFERING
            ) {
                becomingNoisyReceiver.register()
                // Called on every active state change, so the notification is rebuilt from the
                // current status each time. It uses the same id as notify below, so one
                // notification is updated rather than a second one posted.
                startForeground(
                    45881,
                    notificationBuilder.createNotification(
                        currentStatus,
                        mediaSession.sessionToken
                    )
                )
                isForeground = true
            } else {
                becomingNoisyReceiver.unregister()
                // Leaves the foreground only if it was entered; stopForeground(false) keeps the
                // notification on screen.
                if (isForeground) {
                    stopForeground(false)
                    // For ended states other than NONE, such as stopped or error, the notification
                    // is re-posted as an ordinary one. For NONE it is removed entirely.
                    if (state != PlaybackStateCompat.STATE_NONE) {
                        val notification = notificationBuilder.createNotification(
                            currentStatus,
                            mediaSession.sessionToken
                        )
                        notificationManager.notify(
                            45881,
                            notification
                        )
                    } else {
                        stopForegroundNotification()
                    }
                    isForeground = false
                }
            }
        }
    }

    /**
     * Created on first access, which happens in onCreate through setPlayer. Every later use shares
     * this one instance until onDestroy releases it.
     */
    private val player: ExoPlayer by lazy {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val exoAudioPlayer = ExoAudioPlayer(
            audioAttributes,
            audioManager,
            ExoPlayerFactory.newSimpleInstance(
                this,
                DefaultRenderersFactory(this),
                DefaultTrackSelector(),
                DefaultLoadControl()
            )
        ).apply {
            setListener(object : PlayerListener {

                // Maps ExoPlayer states to status strings. BUFFERING gives LOADING, ENDED gives
                // READY, and READY gives PLAYING when playWhenReady is true and READY when it is
                // false.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    logger.debug { "onPlayerStateChanged{playWhenReady=$playWhenReady, playbackState=$playbackState}" }
                    val newStatus = when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            currentStatus.copy(state = "LOADING")
                        }
                        Player.STATE_ENDED -> {
                            currentStatus.copy(state = "READY")
                        }
                        Player.STATE_READY -> {
                            when (playWhenReady) {
                                true -> currentStatus.copy(state = "PLAYING")
                                false -> currentStatus.copy(state = "READY")
                            }
                        }
                        // With no recorded error, IDLE clears the name, url and error and reports
                        // NONE. With an error already set by onPlayerError, it keeps that error
                        // and reports ERROR, so IDLE does not wipe it.
                        Player.STATE_IDLE -> {
                            if (currentStatus.error == null) {
                                currentStatus.copy(displayName = null, url = null, state = "NONE", error = null)
                            } else {
                                currentStatus.copy(state = "ERROR")
                            }
                        }
                        else -> currentStatus.copy(displayName = null, url = null, state = "NONE", error = null)
                    }
                    // Clearing playWhenReady at the end means a later seek lands in READY with
                    // playWhenReady false. The player stays paused and reports READY instead of
                    // PLAYING.
                    if (playbackState == Player.STATE_ENDED) {
                        player.playWhenReady = false
                    }
                    setCurrentStatus(newStatus)
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    logger.error { "onPlayerError -> $error" }
                    // Picks the underlying exception for the error type, so the message is the
                    // cause's own. Other types fall back to the ExoPlaybackException itself, and a
                    // null message becomes an empty string.
                    val exception: Exception = when (error.type) {
                        ExoPlaybackException.TYPE_SOURCE -> error.sourceException
                        ExoPlaybackException.TYPE_RENDERER -> error.rendererException
                        ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException
                        else -> error
                    }
                    setCurrentStatus(
                        currentStatus.copy(
                            state = "ERROR",
                            error = PlayerError(
                                type = error.type,
                                message = exception.message ?: ""
                            )
                        )
                    )
                }
            })
        }
        exoAudioPlayer
    }

    /**
     * Music content with media usage, passed to ExoAudioPlayer along with the AudioManager.
     */
    private val audioAttributes: AudioAttributesCompat = AudioAttributesCompat.Builder()
        .apply {
            setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
            setUsage(AudioAttributesCompat.USAGE_MEDIA)
        }.build()

    /**
     * True between MediaCallback's startForeground call and its matching stopForeground call.
     */
    private var isForeground = false

    /**
     * The four lateinit fields are assigned in onCreate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaSession: MediaSessionCompat

    private lateinit var notificationManager: NotificationManagerCompat

    private lateinit var notificationBuilder: PlaybackNotificationBuilder

    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver

    private val binder = LocalBinder()

    /**
     * Last published status. Every update is a copy of it, so fields not named in a copy carry
     * over.
     */
    private var currentStatus: Status = Status()

    /**
     * Seeded with the initial status, so each new subscriber gets the current status at once.
     */
    private val playbackStateSubject: BehaviorSubject<Status> =
        BehaviorSubject.createDefault(currentStatus)

    /**
     * Holds the last applied playback speed after clamping, starting at normal speed.
     */
    private var volume: Float = 1.0f

    /**
     * In-process binder that hands back this service instance directly.
     */
    inner class LocalBinder : Binder(), BackgroundAudioService.ServiceBinder {

        override fun getService(): DefaultBackgroundAudioService = this@DefaultBackgroundAudioService
    }

    /**
     * Pauses through the session's transport controls when the platform sends
     * ACTION_AUDIO_BECOMING_NOISY, so the pause takes the same path as a media-button pause.
     */
    private class BecomingNoisyReceiver(
        private val context: Context,
        sessionToken: MediaSessionCompat.Token
    ) : BroadcastReceiver() {

        /**
         * Makes register and unregister safe to repeat; Android throws IllegalArgumentException
         * when an unregistered receiver is unregistered.
         */
        private var registered = false

        private val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)

        private val mediaController = MediaControllerCompat(context, sessionToken)

        fun register() {
            if (!registered) {
                context.registerReceiver(this, intentFilter)
                registered = true
            }
        }

        fun unregister() {
            if (registered) {
                context.unregisterReceiver(this)
                registered = false
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                mediaController.transportControls.pause()
            }
        }
    }

    /**
     * Every bind gets the same binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // Wraps the app's launch intent and is set as the session activity, so opening the session
        // from system UI starts the app.
        val mediaButtonReceiver: PendingIntent = PendingIntent.getActivity(
            this,
            0,
            packageManager?.getLaunchIntentForPackage(packageName),
            0
        )

        val innerMediaSession = MediaSessionCompat(this, "MusicService")
            .apply {
                setSessionActivity(mediaButtonReceiver)
                // The session must be active to receive media button events.
                isActive = true
            }
        mediaSession = innerMediaSession

        // The controller exists only to register MediaCallback and is not kept in a field.
        MediaControllerCompat(this, innerMediaSession).apply {
            registerCallback(MediaCallback())
        }

        notificationBuilder = PlaybackNotificationBuilder(this)
        notificationManager = NotificationManagerCompat.from(this)

        // Built after mediaSession is assigned, because it needs the session token.
        becomingNoisyReceiver = BecomingNoisyReceiver(this, mediaSession.sessionToken)

        // configure media session connector
        MediaSessionConnector(mediaSession).apply {
            // First access to the lazy player, so it is created here. From now on, player state
            // reaches the session and MediaCallback, and session commands reach the player.
            setPlayer(player)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // forward media button events to the media session
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // Swiping the app's task away stops the service, and onDestroy then releases the session
        // and player.
        stopSelf()
    }

    override fun onDestroy() {
        // The session is deactivated and released before the player is stopped and released.
        mediaSession.apply {
            isActive = false
            release()
        }
        player.stop()
        player.release()
    }

    private fun stopForegroundNotification() {
        // Passing true also removes the notification.
        stopForeground(true)
    }

    override fun load(displayName: String, url: String) {
        // The name and url are set and the error cleared before preparing, so an earlier error
        // cannot linger into the new load.
        setCurrentStatus(status = currentStatus.copy(displayName = displayName, url = url, state = "LOADING", error = null))

        // construct data source factory
        val bandwidthMeter = DefaultBandwidthMeter.Builder(applicationContext).build()
        // Combines the app version string resource with the system http.agent property.
        val userAgent = "PK Android/${application.getString(PurpleSettingKeys.APP_VERSION)} ${System.getProperty("http.agent")}"
        // Remote URLs go through a new OkHttpClient carrying this user agent; the default factory
        // handles the other URI schemes.
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            bandwidthMeter,
            OkHttpDataSourceFactory(OkHttpClient(), userAgent)
        )

        // This is the MediaSource representing the media to be played.
        val audioSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(url))

        // prepare replaces any earlier source. With playWhenReady set, the listener usually
        // reports LOADING and then PLAYING.
        player.apply {
            // prepare player with audio source
            prepare(audioSource)
            // start playing
            playWhenReady = true
        }
    }

    /**
     * Pausing first leaves playWhenReady false. stop then moves the player to IDLE, which clears
     * the status to NONE when no error is set. seekTo(0) makes the next start begin at zero.
     */
    override fun stop() {
        pause()
        player.stop()
        player.seekTo(0)
    }

    /**
     * play and pause only toggle playWhenReady; the status follows through the player listener.
     */
    override fun play() {
        player.playWhenReady = true
    }

    override fun pause() {
        player.playWhenReady = false
    }

    override fun seekTo(time: Long) {
        player.seekTo(time)
    }

    /**
     * Compares with equals and drops equal statuses, so subscribers never see the same status
     * twice in a row.
     */
    private fun setCurrentStatus(status: Status) {
        if (status != currentStatus) {
            currentStatus = status
            playbackStateSubject.onNext(status)
        }
    }

    /**
     * Each subscriber gets its own 500 ms timer on the main thread, starting at once.
     * distinctUntilChanged drops repeats, so a paused player emits nothing new.
     */
    override fun getPositionUpdates(): Observable<Position> {
        return Observable.interval(0, 500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .map {
                when (player.playbackState) {
                    Player.STATE_READY, Player.STATE_BUFFERING, Player.STATE_ENDED -> {
                        // Example: a position of 30500 ms with a duration of 30000 ms is reported
                        // as 30000; an unknown duration is reported as -1.
                        Position(
                            currentPosition = clampPosition(player.currentPosition, player.duration),
                            duration = normalizeDuration(player.duration),
                            bufferedPercentage = player.bufferedPercentage
                        )
                    }
                    else -> {
                        // In IDLE and any other state there is no position to report, so it is
                        // fixed at 0.
                        Position(
                            currentPosition = 0,
                            bufferedPercentage = player.bufferedPercentage
                        )
                    }
                }
            }
            .distinctUntilChanged()
    }

    override fun getStatusUpdates(): Observable<Status> {
        // hide stops callers from casting the stream back to the subject and pushing statuses into
        // it.
        return playbackStateSubject
            .hide()
    }

    /**
     * Reads the stored speed rather than asking the player.
     */
    override var playbackSpeed: Float
        get() = volume
        set(value) {
            // Clamps the requested speed: 3f becomes 2f, 0.1f becomes 0.25f, and 1.5f is kept.
            val speed = value.coerceIn(.25f, 2f)
            player.playbackParameters = PlaybackParameters(speed)
            volume = speed
        }

    /**
     * Converts ExoPlayer's unknown-duration marker to -1 for callers.
     */
    private fun normalizeDuration(duration: Long) = if (duration == C.TIME_UNSET) -1L else duration

    /**
     * Keeps the position from passing a known duration and leaves it unchanged when the duration
     * is unknown.
     */
    private fun clampPosition(currentPosition: Long, duration: Long) = if (duration != C.TIME_UNSET) {
        currentPosition.coerceAtMost(duration)
    } else {
        currentPosition
    }
}
