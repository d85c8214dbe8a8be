/*
 * A metadata entry whose parcel form is the track id followed by the time, and a reader of the
 * parcel must keep that order; describeContents is 0 because no file descriptors are written.
 */
package com.google.android.exoplayer2.metadata

import android.os.Parcel

/** A multi-view metadata entry: the track shown from [presentationTimeUs] on. */
data class NmssTrack(val trackId: String, val presentationTimeUs: Long) : Metadata.Entry {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(trackId)
        dest.writeLong(presentationTimeUs)
    }
}
