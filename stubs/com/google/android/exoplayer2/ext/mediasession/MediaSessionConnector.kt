// Stand-in for ExoPlayer's MediaSessionConnector extension: served only as 2.19.1, which does not
// fit ExoPlayer 2.14.2. The session's transport controls drive the player that is set.
package com.google.android.exoplayer2.ext.mediasession

import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player

/**
 * Unlike the library's connector, this one never publishes playback state or metadata to the
 * session.
 */
class MediaSessionConnector(mediaSession: MediaSessionCompat) {
    private var player: Player? = null

    init {
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                player?.play()
            }

            override fun onPause() {
                player?.pause()
            }

            override fun onSeekTo(position: Long) {
                player?.seekTo(position)
            }

            override fun onStop() {
                player?.stop()
            }
        })
    }

    fun setPlayer(player: Player?) {
        this.player = player
    }
}
