/*
 * Inflates the player layout without a parent and keeps the root and its PlayerView; the caller
 * must set root as content itself.
 */
package com.fennevio.databinding

import android.view.LayoutInflater
import android.view.View
import com.fennevio.R
import com.google.android.exoplayer2.ui.PlayerView

/** View binding for layout activity_player, written in the form the generator gives. */
class ActivityPlayerBinding private constructor(val root: View, val playerView: PlayerView) {

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityPlayerBinding {
            // With no parent, the root's XML layout params are not applied.
            val root = inflater.inflate(R.layout.activity_player, null, false)
            return ActivityPlayerBinding(root, root.findViewById(R.id.playerView))
        }
    }
}
