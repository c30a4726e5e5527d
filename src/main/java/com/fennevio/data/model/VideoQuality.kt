/*
 * Parcelable pair of label and link, so lists of qualities can travel in intent extras.
 */
package com.fennevio.data.model

import android.os.Parcel
import android.os.Parcelable

/** One quality of an episode: its label and its video link. */
class VideoQuality(val quality: String, val videoLink: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(quality)
        dest.writeString(videoLink)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VideoQuality> {
        /**
         * Reads in the order writeToParcel writes, quality then link; both are written non-null,
         * hence the !!.
         */
        override fun createFromParcel(source: Parcel) = VideoQuality(source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<VideoQuality>(size)
    }
}
