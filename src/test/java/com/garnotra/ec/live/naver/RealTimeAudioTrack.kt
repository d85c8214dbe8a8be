package com.garnotra.ec.live.naver

import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The start command's audio output: Robolectric's takes every sample at once, so a stream would
 * end in moments; this one plays the samples written at their rate, while the track plays, as a
 * device's output does. A flush starts it again.
 */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {

    @RealObject
    private lateinit var track: AudioTrack
    private var playedNanos = 0L
    private var lastRead = System.nanoTime()

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = System.nanoTime()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) playedNanos += now - lastRead
        lastRead = now
        return minOf(super.getPlaybackHeadPosition().toLong(), playedNanos * track.sampleRate / 1_000_000_000).toInt()
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedNanos = 0
    }
}
