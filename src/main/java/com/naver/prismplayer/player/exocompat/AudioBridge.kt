/*
 * Forwards audio buffers from an ExoPlayer TeeAudioProcessor to a replaceable FrameSink. It
 * remembers the last format reported by flush, so a target attached later is configured before it
 * receives buffers. Release drops the target and stops further forwarding and configuration.
 */
package com.naver.prismplayer.player.exocompat

import com.google.android.exoplayer2.audio.TeeAudioProcessor
import com.naver.prismplayer.player.FrameSink
import com.naver.prismplayer.utils.isFalse
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

class AudioBridge : TeeAudioProcessor.AudioBufferSink {

    private var target: FrameSink? = null
    /**
     * A value of -1 means no format has been seen yet; setTarget checks only sampleRate to decide
     * this.
     */
    private var sampleRate: Int = -1
    private var channelCount: Int = -1
    private var encoding: Int = -1
    private val released = AtomicBoolean(false)

    override fun handleBuffer(buffer: ByteBuffer) {
        if (released.isFalse) target?.renderFrame(buffer)
    }

    override fun flush(sampleRate: Int, channelCount: Int, encoding: Int) {
        if (released.get()) return
        // If the format is unchanged, the target is not reconfigured, so repeated flushes with the
        // same values do nothing.
        if (this.sampleRate == sampleRate
            && this.channelCount == channelCount
            && this.encoding == encoding) return
        this.sampleRate = sampleRate
        this.channelCount = channelCount
        this.encoding = encoding
        target?.configure(sampleRate, channelCount, encoding)
    }

    fun release() {
        // getAndSet lets only the first call release the target, even when calls come from
        // different threads.
        if (!released.getAndSet(true)) {
            target?.release()
            // The flag is already set at this point, so setTarget skips configure and only clears
            // the field.
            setTarget(null)
        }
    }

    fun setTarget(target: FrameSink?) {
        // pass the last known format to the new target
        if (this.sampleRate != -1 && released.isFalse && target != null) {
            target.configure(sampleRate, channelCount, encoding)
        }

        this.target = target
    }

    fun getTarget(): FrameSink? = target
}
