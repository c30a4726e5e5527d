/*
 * Starts ExoPlayerActivity from createIntent with two qualities, default index 1 and a skip
 * window, then checks the chosen quality, the skip button, switching through the dialog, saving
 * the position on stop, retrying a failing source and finishing on a missing extra. Requests are
 * read back from videos.requests as file name and cookie pairs.
 */
package com.fennevio

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.fennevio.data.model.PrefUtil
import com.fennevio.data.model.VideoQuality
import com.fennevio.ui.player.ExoPlayerActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerTest : WithServers() {

    private val app = RuntimeEnvironment.getApplication()
    private val qualities = arrayListOf(
        VideoQuality("360p", videos.url + "ep1-360p-60s.wav"),
        VideoQuality("720p", videos.url + "ep1-720p-60s.wav")
    )

    /**
     * Stores the cookie and clears earlier requests, so each test sees only its own.
     */
    @Before
    fun signIn() {
        PrefUtil.Kwik.kwikCookie = "kwik_session=abc"
        videos.requests.clear()
    }

    private fun start(qualities: ArrayList<VideoQuality> = this.qualities, skipFrom: Long = 1_000, skipTo: Long = 60_000) =
        Robolectric.buildActivity(ExoPlayerActivity::class.java,
            ExoPlayerActivity.createIntent(app, "Episode 1", "Harbor Lights", qualities, 1, skipFrom, skipTo)).create().start()

    private fun ExoPlayerActivity.player(): Player = findViewById<PlayerView>(R.id.playerView).player!!

    @Test
    fun playsTheDefaultQualitySkipsTheIntroAndSwitchesQuality() {
        // Committed synchronously before start, so the activity reads true and picks fill resize
        // mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("player_resize_mode", true).commit()
        val activity = start().resume().visible().get()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.findViewById<PlayerView>(R.id.playerView).resizeMode)
        assertEquals("Episode 1", activity.findViewById<TextView>(R.id.exo_title).text)
        val label = activity.findViewById<TextView>(R.id.exo_track_selection_view)
        // Index 1 of the qualities is the default, so the 720p label and file are expected.
        assertEquals("720p", label.text)
        waitFor { activity.player().isPlaying }
        assertEquals("ep1-720p-60s.wav" to "kwik_session=abc", videos.requests.first())

        val skip = activity.findViewById<View>(R.id.skip_intro)
        waitFor { skip.visibility == View.VISIBLE }
        // Seeking to skipFrom and clicking is expected to jump to skipTo, 60 000 ms, and hide the
        // button.
        activity.player().seekTo(1_000)
        skip.performClick()
        assertEquals(60_000, activity.player().currentPosition)
        assertEquals(View.GONE, skip.visibility)

        label.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(1, dialog.listView.checkedItemPosition)
        // Item 1 is checked as current; choosing item 0 goes through QualityDialog's recreate and
        // must lead to a request for the 360p file.
        dialog.listView.performItemClick(null, 0, 0)
        waitFor { videos.requests.any { it.first == "ep1-360p-60s.wav" } }
        assertTrue(videos.requests.any { it.first == "ep1-360p-60s.wav" })
    }

    @Test
    fun savesThePositionOnStopAndRestoresItOnTheNextStart() {
        val first = start(skipFrom = 0)
        waitFor { first.get().player().isPlaying }
        first.get().player().apply { playWhenReady = false; seekTo(42_000) }
        // Stop must store 42 000 ms under the key formed from createIntent's second text, a space
        // and the first text, and a fresh start with the same texts must begin there.
        first.pause().stop()
        assertEquals(42_000L, first.get().getAppPreferences().getLong("Harbor Lights Episode 1", 0))

        assertEquals(42_000L, start(skipFrom = 0).get().player().currentPosition)
    }

    @Test
    fun retriesAnHttpErrorWithTheSpinnerShown() {
        val activity = start(arrayListOf(qualities[0], VideoQuality("1080p", videos.url + "gone.mp4"))).resume().visible().get()
        // The default index now points at gone.mp4, expected to fail and be requested again rather
        // than swapped for the other quality, with the buffering spinner left visible.
        waitFor { videos.requests.size >= 2 }
        assertEquals(listOf("gone.mp4", "gone.mp4"), videos.requests.take(2).map { it.first })
        assertEquals(View.VISIBLE, activity.findViewById<ProgressBar>(R.id.exo_buffering).visibility)
    }

    @Test
    fun finishesAtOnceWhenAnExtraIsMissing() {
        val intent = ExoPlayerActivity.createIntent(app, "Episode 1", "Harbor Lights", qualities, 1, 0, 0)
        // Only create() runs, and the activity must already be finishing.
        intent.removeExtra("anime_title")
        assertTrue(Robolectric.buildActivity(ExoPlayerActivity::class.java, intent).create().get().isFinishing)
    }
}
