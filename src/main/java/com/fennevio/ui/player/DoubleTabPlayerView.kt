/*
 * Extends the ExoPlayer view so double taps near its sides ask a listener to seek, pinches report
 * a final zoom factor, and confirmed single taps become clicks. Each touch event goes to both
 * detectors. A double tap arms a shared flag, and the finger-up that follows picks a direction and
 * calls onSeekRequested.
 */
package com.fennevio.ui.player

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.core.view.GestureDetectorCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

class DoubleTabPlayerView(context: Context, attrs: AttributeSet?) : PlayerView(context, attrs, 0) {
    private val gestureDetector: GestureDetectorCompat = GestureDetectorCompat(context, DoubleTapGestureListener(this))
    private val scaleDetector: ScaleGestureDetector = ScaleGestureDetector(context, PinchZoomListener(this))
    private val tag = "DoubleTabPlayerView"
    private var doubleTabArmed = false
    
    interface DoubleTabListener {
        fun onSeekRequested(x: Float, y: Float, lock: Boolean?)
        fun onZoomEnd(scaleFactor: Float, view: PlayerView)
    }
    
    var doubleTabListener: DoubleTabListener? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event. Returning true keeps this view receiving the rest of the
        // gesture.
        gestureDetector.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        return true
    }

    private inner class PinchZoomListener(private val playerView: PlayerView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var scaleFactor = 0.0f

        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            // Keeps only the latest per-step factor, not a product over the gesture. A null
            // detector gives 0.
            scaleFactor = detector?.scaleFactor ?: 0.0f
            return true
        }
        
        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            doubleTabListener?.onZoomEnd(scaleFactor, playerView)
        }

        /**
         * Returning true lets the detector go on to call onScale and onScaleEnd.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            return true
        }
    }

    private inner class DoubleTapGestureListener(private val rootView: View) : GestureDetector.SimpleOnGestureListener() {

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Arming here means the seek fires on the second tap's up event, not its down.
            if (!doubleTabArmed) {
                doubleTabArmed = true
            }
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            if (e.actionMasked == MotionEvent.ACTION_UP && doubleTabArmed) {
                doubleTabListener?.let { listener ->
                    val x = e.x
                    val y = e.y
                    // lock = true for the right side, false for the left side, null for none
                    val lock = player?.let { pl ->
                        if (pl.playbackState == 7 || pl.playbackState == 0 || pl.playbackState == Player.STATE_IDLE) {
                            doubleTabArmed = false
                            null
                        } else if (pl.currentPosition > 500 && x < width * 0.35) {
                            false
                        } else if (pl.currentPosition < pl.duration && x > width * 0.65) {
                            true
                        } else {
                            null
                        }
                    }
                    // Called even when lock is null, so the listener handles a neutral double tap.
                    listener.onSeekRequested(x, y, lock)
                }
                return true
            }
            return super.onDoubleTapEvent(e)
        }
        
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Runs only once the detector has ruled out a double tap.
            return rootView.performClick()
        }
    }
}
