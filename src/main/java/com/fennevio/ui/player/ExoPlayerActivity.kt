/*
 * Plays one episode full-screen with ExoPlayer, choosing the stream URL from a list of qualities
 * passed in the intent and fetching it through a disk cache over HTTP with a fixed user agent and
 * cookie. onCreate reads and checks the extras and wires the views. The player and media session
 * are built in onStart on API 24+ or in onResume below that, and torn down in the matching onStop
 * or onPause. The playback position is saved to default shared preferences under "animeTitle
 * title" and restored after each build, while the position, windowIndex and playWhenReady fields
 * carry state from one release to the next build. Player and scrub callbacks drive the skip-intro
 * button, the play/pause icons and retries on HTTP errors, and a pinch gesture switches between
 * fill and fit and stores the choice.
 */
package com.fennevio.ui.player

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.fennevio.App
import com.fennevio.R
import com.fennevio.data.model.PrefUtil
import com.fennevio.data.model.VideoQuality
import com.fennevio.databinding.ActivityPlayerBinding
import com.fennevio.dialog.QualityDialog
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.material.button.MaterialButton
import io.wax911.support.getCompatColor

/**
 * The activity is its own player event listener and time bar scrub listener, so the callbacks
 * below take effect once initPlayer registers this instance with the player and the progress bar.
 */
@SuppressLint("SetTextI18n")
class ExoPlayerActivity : AppCompatActivity(), Player.EventListener,
    TimeBar.OnScrubListener {

    /**
     * Default shared preferences hold both the saved playback positions and the
     * "player_resize_mode" flag, which onCreate reads and PinchZoomListener writes.
     */
    private val preferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    private lateinit var qualities: ArrayList<VideoQuality>
    private lateinit var trackSelection: TextView
    /**
     * -1 marks a missing extra and makes onCreate finish. Any other value is used directly as an
     * index into qualities, both for the quality label and for the stream URL.
     */
    private var defaultQuality = -1
    /**
     * windowIndex and position are captured in releasePlayer and passed to seekTo in initPlayer,
     * so a rebuilt player resumes where the released one stopped.
     */
    private var windowIndex = 0
    private var position = 0L
    private val audioAttributes: AudioAttributes by lazy {
        AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build()
    }
    /**
     * Mirrors the player's own flag so it survives release and rebuild. The skip button and scrub
     * handlers update both copies together.
     */
    private var playWhenReady = true
    /**
     * Assigned only in initPlayer, which runs from onStart or onResume, so it has no value during
     * onCreate.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var animeTitle: String
    private lateinit var title: String
    private lateinit var exoBuffering: ProgressBar
    /**
     * Skip range in milliseconds. If either bound is 0, which is also the default for a missing
     * extra, updateSkipIntroVisibility does nothing.
     */
    private var skipFrom: Long = 0L
    private var skipTo: Long = 0L
    private lateinit var skipIntro: MaterialButton
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    private lateinit var binding: ActivityPlayerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature and fullscreen flag are set before setContentView, because window
        // features cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater).apply { setContentView(root) }
        val playerTitle = intent.getStringExtra(EXTRA_TITLE)
        val extraQualities = intent.getParcelableArrayListExtra<VideoQuality>(EXTRA_QUALITIES)
        val animeTitleExtra = intent.getStringExtra(EXTRA_ANIME)
        defaultQuality = intent.getIntExtra(EXTRA_DEFAULT_QUALITY, -1)
        skipFrom = intent.getLongExtra(EXTRA_SKIP_FROM, 0L)
        skipTo = intent.getLongExtra(EXTRA_SKIP_TO, 0L)

        // Leaving here before the lateinit fields are assigned keeps the rest of onCreate from
        // touching them. The skip bounds are not checked, because 0 is an accepted value for them.
        if (playerTitle == null || animeTitleExtra == null || extraQualities == null
            || defaultQuality == -1
        ) {
            finish()
            return
        }

        title = playerTitle
        animeTitle = animeTitleExtra
        qualities = extraQualities
        findViewById<TextView>(R.id.exo_title).apply { text = playerTitle }
        findViewById<ImageView>(R.id.exo_video_finish).apply { setOnClickListener { finish() } }
        // Clicking seeks to the end of the skip range, resumes playback and hides the button. The
        // next periodic check shows it again only if the position is back inside the range.
        skipIntro = findViewById<MaterialButton>(R.id.skip_intro).apply {
            val compatColor = this@ExoPlayerActivity.getCompatColor(R.color.md_white_1000)
            // The ripple tint is set only on Lollipop and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rippleColor = ColorStateList.valueOf(compatColor)
            }
            this.setOnClickListener {
                position = skipTo
                player.seekTo(position)
                playWhenReady = true
                player.playWhenReady = true
                it.visibility = View.GONE
            }
        }
        exoBuffering = findViewById(R.id.exo_buffering)
        trackSelection = findViewById(R.id.exo_track_selection_view)

        // The quality label and picker appear only when there is more than one quality.
        // defaultQuality must be a valid index into qualities, or this lookup and
        // createMediaSource throw.
        if (qualities.size > 1) {
            trackSelection.text = qualities[defaultQuality].quality
            trackSelection.setOnClickListener {
                showQualityDialog(this)
            }
        }

        // Restores whichever resize mode the pinch listener last stored, with fit as the default.
        if (this.getAppPreferences().getBoolean("player_resize_mode", false)) {
            binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        } else {
            binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    /**
     * Passes the activity, the full quality list and the current index to QualityDialog.
     */
    private fun showQualityDialog(activity: ExoPlayerActivity) {
        QualityDialog(activity, qualities, defaultQuality).show()
    }

    /**
     * Immersive sticky flags hide the status and navigation bars until the user swipes. The method
     * runs from onResume and whenever the controller hides, so the bars are hidden again after the
     * controls appear.
     */
    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        binding.playerView.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    /**
     * The media source is built before the player exists, so an out-of-range defaultQuality throws
     * before any player is created. Passing true to setAudioAttributes makes the player manage
     * audio focus, and noisy-audio handling pauses playback when headphones are unplugged.
     */
    private fun initPlayer() {
        val mediaSource = createMediaSource()
        player = SimpleExoPlayer.Builder(this).build().apply {
            addListener(this@ExoPlayerActivity)
            setAudioAttributes(audioAttributes, true)
            setHandleAudioBecomingNoisy(true)
            setSeekParameters(SeekParameters.CLOSEST_SYNC)
            playWhenReady = this@ExoPlayerActivity.playWhenReady
        }

        findViewById<DefaultTimeBar>(R.id.exo_progress).addListener(this)
        binding.playerView.apply {
            player = this@ExoPlayerActivity.player
            // The pinch detector is created here over the player view. onTouchEvent feeds it every
            // touch event.
            scaleGestureDetector = ScaleGestureDetector(
                this@ExoPlayerActivity,
                PinchZoomListener(binding.playerView)
            )
            setControllerVisibilityListener {
                if (it == View.GONE) this@ExoPlayerActivity.hideSystemUi()
            }
        }

        // seekTo comes before setMediaSource, and resetPosition is false, so the new source starts
        // at the saved window and position. With true, the seek would be discarded.
        player.seekTo(windowIndex, position)
        player.setMediaSource(mediaSource, false)
        player.prepare()
    }

    /**
     * Every touch goes to the scale detector, and returning true marks the event as consumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        scaleGestureDetector.onTouchEvent(event)
        return true
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // The first skip-range check comes 100 ms after playback starts. Each time playback starts,
        // another check chain begins.
        if (isPlaying) binding.playerView.postDelayed({
            updateSkipIntroVisibility()
        }, 100)
    }

    // Shows the skip-intro button only while the position is inside the skip range, re-checking every second.
    private fun updateSkipIntroVisibility() {
        // If either skip bound is 0, nothing is scheduled, and the button keeps whatever
        // visibility the layout gives it. The range is inclusive at both ends.
        if (skipFrom != 0L && skipTo != 0L) {
            // Example: with skipFrom 30000 and skipTo 90000, a position of 45000 shows the button
            // and 95000 hides it.
            val position = player.currentPosition
            skipIntro.visibility = if (skipFrom <= position && skipTo >= position) View.VISIBLE else View.GONE
            // The check reschedules itself every second for as long as both bounds are non-zero,
            // whether or not playback is still running.
            binding.playerView.postDelayed({ updateSkipIntroVisibility() }, 1000)
        }
    }

    /**
     * The cache factory wraps the HTTP factory, so every read goes through the app's simpleCache
     * before reaching the network.
     */
    private fun createMediaSource(): MediaSource {
        val videoLink = qualities[defaultQuality].videoLink
        val mediaItem = MediaItem.fromUri(videoLink)
        val httpDataSource = DefaultHttpDataSourceFactory(
            "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36"
        )
        // The same cookie is sent as a default request property on every request from this
        // factory.
        httpDataSource.defaultRequestProperties.set("Cookie", PrefUtil.Kwik.kwikCookie)

        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache((application as App).simpleCache)
            .setUpstreamDataSourceFactory(httpDataSource)

        // A link containing ".m3u8" anywhere, for example ".../index.m3u8?t=1", is played as HLS.
        // Any other link is treated as a single progressive file.
        val mediaSource = when {
            ".m3u8" in videoLink -> HlsMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem)
            else -> ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem)
        }
        return mediaSource
    }

    /**
     * The key joins the two titles with a space, so anime "A" with title "Ep 3" is stored as "A Ep
     * 3". A stored value of 1 ms or less leaves the position from initPlayer unchanged. A larger
     * value overrides it and forces playback on.
     */
    private fun restorePosition() {
        val prefs = this.getAppPreferences()
        val playerPosition = prefs.getLong("$animeTitle $title", 0L)
        if (playerPosition > 1L) {
            position = playerPosition
            player.seekTo(position)
            playWhenReady = true
            player.playWhenReady = true
        }
    }

    /**
     * A position of 0 writes nothing, so the value stored earlier for this episode stays in place.
     */
    private fun savePosition() {
        if (player.currentPosition > 0L) {
            val prefs = this.getAppPreferences()
            with(prefs.edit()) {
                putLong("$animeTitle $title", player.currentPosition)
                apply()
            }
        }
    }

    /**
     * The media session is created only on Lollipop and above. releasePlayer uses the same check,
     * so these lateinit fields are read only when they were set.
     */
    private fun initMediaSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = MediaSessionCompat(this, ExoPlayerActivity::class.java.simpleName)
                .apply {
                    isActive = true
                }
            mediaSessionConnector = MediaSessionConnector(mediaSession).apply {
                setPlayer(player)
            }
        }
    }

    /**
     * State is copied off the player before release so that the next initPlayer can seek back to
     * it. The view is detached before the player is released.
     */
    private fun releasePlayer() {
        this.playWhenReady = player.playWhenReady
        this.position = player.currentPosition
        this.windowIndex = player.currentWindowIndex

        binding.playerView.player = null
        player.release()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.release()
            mediaSessionConnector.setPlayer(null)
        }
    }

    /**
     * On API 24 and above, the player lives from onStart to onStop. Below that, it lives from
     * onResume to onPause. The SDK checks in each pair are complementary, so only one pair builds
     * and releases the player.
     */
    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initPlayer()
            initMediaSession()
            restorePosition()
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            initPlayer()
            initMediaSession()
            restorePosition()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            savePosition()
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            savePosition()
            releasePlayer()
        }
    }

    /**
     * From Lollipop on, keys get default handling. Below that, only KEYCODE_MEDIA_PLAY is
     * forwarded to the player view and consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return super.onKeyDown(
            keyCode,
            event
        )

        if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY) return super.onKeyDown(keyCode, event)
        binding.playerView.dispatchMediaKeyEvent(event)
        return true
    }

    override fun onScrubStart(timeBar: TimeBar, position: Long) {
        // This is called when the user starts interacting with the timebar.
    }

    /**
     * While the scrubber moves, playback is paused, both on the player and in the field that
     * survives release.
     */
    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        // This is called when the user moves the scrubber on the timebar.
        player.playWhenReady = false
        playWhenReady = false
    }

    /**
     * Playback resumes after any scrub, including a canceled one or one that began while paused.
     */
    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
        // This is called when the user stops interacting with the timebar, whether or not the scrubbing was canceled.
        player.playWhenReady = true
        this.playWhenReady = true
    }

    /**
     * While buffering, the play and pause icons are cleared with resource 0, and they are restored
     * once the player is ready. Other states leave the controls as they are.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                findViewById<ImageButton>(R.id.exo_play).apply {
                    setImageResource(0)
                }
                findViewById<ImageButton>(R.id.exo_pause).apply {
                    setImageResource(0)
                }
            }
            Player.STATE_READY -> {
                findViewById<ImageButton>(R.id.exo_play).apply {
                    setImageResource(R.drawable.ic_player_play)
                }
                findViewById<ImageButton>(R.id.exo_pause).apply {
                    setImageResource(R.drawable.ic_player_pause)
                }
                binding.playerView.videoSurfaceView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only HTTP errors from the source are handled: the buffering spinner is shown and the player
     * retries. Every other error gets no handling here.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            val cause = error.sourceException
            if (cause is HttpDataSource.HttpDataSourceException) {
                exoBuffering.visibility = View.VISIBLE
                player.retry()
            }
        }
    }

    /**
     * onScale keeps only the latest scale factor, which the detector measures against the previous
     * event. That makes the final step of a pinch decide the mode: a last factor of 1.05 selects
     * fill, and 0.9 or exactly 1 selects fit. The choice is stored under the key that onCreate
     * reads.
     */
    private inner class PinchZoomListener(
        private val playerView: PlayerView
    ) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private var scaleFactor = 0f
        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            scaleFactor = detector?.scaleFactor ?: 0f
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            if (scaleFactor > 1) {
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                preferences.edit {
                    putBoolean("player_resize_mode", true)
                }
            } else {
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                preferences.edit {
                    putBoolean("player_resize_mode", false)
                }
            }
        }

        /**
         * Returning true lets the detector continue the gesture, so onScale and onScaleEnd get
         * called.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            return true
        }
    }

    /**
     * Returns the same lazily created default preferences that this activity and its pinch
     * listener use.
     */
    fun getAppPreferences(): SharedPreferences = preferences

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_ANIME = "anime_title"
        private const val EXTRA_QUALITIES = "qualities"
        private const val EXTRA_DEFAULT_QUALITY = "default_quality"
        private const val EXTRA_SKIP_FROM = "skip_from"
        private const val EXTRA_SKIP_TO = "skip_to"

        /**
         * Packs the extras that onCreate reads. defaultQuality must be a valid index into quality,
         * and a skip bound of 0 turns off the skip-intro check.
         */
        fun createIntent(
            context: Context,
            title: String,
            animeTitle: String,
            quality: ArrayList<VideoQuality>,
            defaultQuality: Int,
            skipFrom: Long,
            skipTo: Long
        ): Intent {
            return Intent(context, ExoPlayerActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_ANIME, animeTitle)
                putParcelableArrayListExtra(EXTRA_QUALITIES, quality)
                putExtra(EXTRA_DEFAULT_QUALITY, defaultQuality)
                putExtra(EXTRA_SKIP_FROM, skipFrom)
                putExtra(EXTRA_SKIP_TO, skipTo)
            }
        }
    }
}
