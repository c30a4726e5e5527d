/*
 * Drives DoubleTabPlayerView with synthetic touch events under Robolectric and records what its
 * listener reports: the third argument of each seek callback goes into seeks, each zoom end's
 * factor into zooms. The view is laid out 1000 by 400, so x values pick left, middle or right.
 * JUnit builds a new instance per test, so both lists start empty in each.
 */
package com.fennevio

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import com.fennevio.ui.player.DoubleTabPlayerView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DoubleTabPlayerViewTest : WithServers() {

    private val seeks = mutableListOf<Boolean?>()
    private val zooms = mutableListOf<Float>()
    private val view = DoubleTabPlayerView(RuntimeEnvironment.getApplication(), null).apply {
        layout(0, 0, 1000, 400)
        doubleTabListener = object : DoubleTabPlayerView.DoubleTabListener {
            override fun onSeekRequested(x: Float, y: Float, lock: Boolean?) {
                seeks += lock
            }

            override fun onZoomEnd(scaleFactor: Float, view: PlayerView) {
                zooms += scaleFactor
            }
        }
    }

    private fun event(time: Long, action: Int, vararg xs: Float): MotionEvent {
        // Pointer i gets id i and x xs[i]; y is 200, half the 400 height.
        val properties = Array(xs.size) { PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(xs.size) { PointerCoords().apply { x = xs[it]; y = 200f; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(time, time, action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    /** Sends the events, spaced 50 ms apart, then lets the double-tap timeout pass. */
    private fun touch(vararg events: Pair<Int, FloatArray>) {
        val start = SystemClock.uptimeMillis()
        events.forEachIndexed { i, (action, xs) -> view.dispatchTouchEvent(event(start + 50L * i, action, *xs)) }
        // Idling the main looper a full second lets any delayed tap handling the view posted run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun doubleTap(x: Float) = touch(MotionEvent.ACTION_DOWN to floatArrayOf(x), MotionEvent.ACTION_UP to floatArrayOf(x),
        MotionEvent.ACTION_DOWN to floatArrayOf(x), MotionEvent.ACTION_UP to floatArrayOf(x))

    @Test
    fun doubleTapsRequestSeeksByTheirSide() {
        val player = SimpleExoPlayer.Builder(view.context).build().apply {
            setMediaItem(MediaItem.fromUri(videos.url + "ep2-720p-60s.wav"))
            prepare()
        }
        view.player = player
        waitFor { player.playbackState == Player.STATE_READY }
        player.seekTo(30_000)

        doubleTap(900f)
        doubleTap(100f)
        doubleTap(500f)
        // Expected third arguments: true for x 900 on the right, false for x 100 on the left, null
        // for x 500 at the centre.
        assertEquals(listOf(true, false, null), seeks)
    }

    @Test
    fun pinchReportsItsZoomAndSingleTapClicks() {
        // Encodes pointer index 1 into the action, so the second finger's down and up refer to the
        // second pointer.
        val pointer2 = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        touch(MotionEvent.ACTION_DOWN to floatArrayOf(300f),
            MotionEvent.ACTION_POINTER_DOWN or pointer2 to floatArrayOf(300f, 700f),
            MotionEvent.ACTION_MOVE to floatArrayOf(250f, 750f),
            MotionEvent.ACTION_MOVE to floatArrayOf(200f, 800f),
            MotionEvent.ACTION_POINTER_UP or pointer2 to floatArrayOf(200f, 800f),
            MotionEvent.ACTION_UP to floatArrayOf(200f))
        assertEquals(1, zooms.size)
        // The finger span goes 400, 500, 600; the expected factor is 600 / 500 = 1.2, the final
        // span over the span at the first move rather than at pointer-down, within 0.01.
        assertEquals(600f / 500f, zooms[0], 0.01f)

        var clicked = false
        view.setOnClickListener { clicked = true }
        touch(MotionEvent.ACTION_DOWN to floatArrayOf(500f), MotionEvent.ACTION_UP to floatArrayOf(500f))
        assertTrue(clicked)
        // A single tap must click and, like the pinch, report no seek.
        assertEquals(emptyList<Boolean?>(), seeks)
    }
}
