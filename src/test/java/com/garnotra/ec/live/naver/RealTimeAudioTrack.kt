/*
 * A Robolectric shadow of AudioTrack that paces playback by wall-clock time.
 * getPlaybackHeadPosition reports the lesser of the frames written and the frames that the playing
 * time allows at the sample rate. native_write_native_bytes uses that position to limit
 * non-blocking writes to the room left in the buffer. The played time grows only when the head
 * position is read while the track is playing, and flush sets it back to zero.
 */
package com.garnotra.ec.live.naver

import android.media.AudioFormat
import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer

/**
 * The start command's audio output: Robolectric's takes every sample at once, so a stream would
 * end in moments; this one plays the samples written at their rate, while the track plays, as a
 * device's output does. A flush starts it again. Like a device's, it takes no more samples than
 * its buffer holds ahead of what it played, so what the player changes in the sound it writes (its
 * speed) is heard within the buffer's length.
 */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {

    @RealObject
    private lateinit var track: AudioTrack
    /**
     * When the head position is read, the whole interval since the previous read is counted if the
     * track is playing at that moment, and none of it if not.
     */
    private var playedNanos = 0L
    private var lastRead = System.nanoTime()

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = System.nanoTime()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) playedNanos += now - lastRead
        lastRead = now
        // The parent's head position counts every frame written. At 44100 Hz, 0.5 s of playing
        // allows 22050 frames, but if only 10000 were written the head stops at 10000, so it never
        // runs past the data.
        return minOf(super.getPlaybackHeadPosition().toLong(), playedNanos * track.sampleRate / 1_000_000_000).toInt()
    }

    @Implementation
    override fun native_write_native_bytes(audioData: ByteBuffer, positionInBytes: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean): Int {
        val frameBytes = track.channelCount * when (format) { AudioFormat.ENCODING_PCM_8BIT -> 1; AudioFormat.ENCODING_PCM_FLOAT -> 4; else -> 2 }
        val ahead = super.getPlaybackHeadPosition() - getPlaybackHeadPosition()
        // For example, 16-bit stereo is 4 bytes a frame, and a 4096-frame buffer with 1000 frames
        // ahead leaves 3096 frames, or 12384 bytes. Blocking writes can put more than a buffer
        // ahead, so the room is kept at zero rather than negative.
        val room = (track.bufferSizeInFrames - ahead).coerceAtLeast(0) * frameBytes
        // Blocking writes pass through whole. A non-blocking write takes at most the room, and no
        // room means nothing is written.
        return super.native_write_native_bytes(audioData, positionInBytes, if (isBlocking) sizeInBytes else minOf(sizeInBytes, room), format, isBlocking)
    }

    @Implementation
    override fun flush() {
        super.flush()
        // The played clock restarts from zero together with the flushed data.
        playedNanos = 0
    }
}
