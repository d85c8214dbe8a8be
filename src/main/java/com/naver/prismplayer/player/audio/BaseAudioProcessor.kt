package com.naver.prismplayer.player.audio

import com.google.android.exoplayer2.audio.AudioProcessor as ExoAudioProcessor
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 구현이 간단한 입력과 출력이 1:1도 관계에 있는 Audio Processor들에 대한 기본 Implements 제공
 */
abstract class BaseAudioProcessor : AudioProcessor {

    @Volatile
    protected var inputEnded: Boolean = false

    @Volatile
    protected var processorEnabled: Boolean = true

    /** 현재 입력 버퍼의 데이터. */
    protected var inputBuffer: ByteBuffer = ExoAudioProcessor.EMPTY_BUFFER

    /** 출력용 버퍼 데이터. */
    protected var outputBuffer: ByteBuffer = ExoAudioProcessor.EMPTY_BUFFER

    /**
     * Each output buffer is handed out once; a second call before new input returns an empty
     * buffer.
     */
    override fun getOutput(): ByteBuffer = outputBuffer.also {
        outputBuffer = ExoAudioProcessor.EMPTY_BUFFER // 일회용 처리 목적
    }

    override fun queueInput(buffer: ByteBuffer) {
        val size = buffer.remaining()
        if (size == 0) {
            return
        }

        // Copies all remaining bytes of buffer into the reused buffer, then flips it so the caller
        // reads from position 0; an empty buffer leaves output unchanged.
        ensureOutputCapacity(size).apply {
            put(buffer)
            flip()
        }
    }

    protected fun ensureOutputCapacity(size: Int): ByteBuffer {
        // Grows only when too small; a larger existing buffer is cleared and reused, so output
        // aliases inputBuffer until the next queue.
        if (inputBuffer.capacity() < size) {
            inputBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())
        } else {
            inputBuffer.clear()
        }

        outputBuffer = inputBuffer
        return outputBuffer
    }

    override fun setEnabled(enabled: Boolean) {
        // Stores the enabled flag in processorEnabled, volatile so other threads see the update.
        processorEnabled = enabled
    }
}
