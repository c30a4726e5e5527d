/*
 * Builds a single-choice AlertDialog over the quality labels with the current index checked.
 */
package com.fennevio.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.fennevio.R
import com.fennevio.data.model.VideoQuality

/**
 * Lists the qualities with the current one chosen. Another choice becomes the player's default
 * quality and the player starts again with it, resuming at the position it saves on stop.
 */
class QualityDialog(
    private val activity: Activity,
    private val qualities: List<VideoQuality>,
    private val current: Int
) {
    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.quality)
            .setSingleChoiceItems(qualities.map { it.quality }.toTypedArray(), current) { dialog, which ->
                dialog.dismiss()
                // Picking the current item only dismisses; otherwise the index, e.g. 0 while 720p
                // at 1 is current, goes under default_quality on the activity's own intent, which
                // recreate keeps, so the new instance reads it.
                if (which != current) {
                    activity.intent.putExtra("default_quality", which)
                    activity.recreate()
                }
            }
            .show()
    }
}
