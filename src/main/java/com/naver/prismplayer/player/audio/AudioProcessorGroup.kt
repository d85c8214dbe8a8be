package com.naver.prismplayer.player.audio

import android.os.Handler
import android.os.Looper
import com.naver.prismplayer.player.PlayerEvent
import com.naver.prismplayer.player.PlayerEvent2
import com.naver.prismplayer.scheduler.postOn

class AudioProcessorGroup(
    factories: Array<out AudioProcessor.Factory>,
    params: Set<AudioEffect>?
) : AudioPipeline {
    /**
     * One processor per factory, each created with the initial params.
     */
    override val processors: Array<out AudioProcessor> =
        factories.map { it.create(params) }.toTypedArray()

    override var looper: Looper? = null
        set(value) {
            // A new Handler is made only when the looper changes; a null looper drops the handler.
            if (field != value) {
                field = value
                handler = value?.let {
                    Handler(it)
                }
            }
        }

    private var handler: Handler? = null

    private var enabled = false

    override var playerListener: ((PlayerEvent2) -> Unit)? = null
        set(value) {
            if (field == value) return
            field = value
            processors.forEach {
                it.stateListener = value
            }
        }

    override var processorListener: ((PlayerEvent) -> Unit)? = null
        set(value) {
            if (field == value) return
            field = value
            processors.forEach {
                it.processorListener = value
            }
        }

    override fun setParams(params: Set<AudioEffect>?) {
        // Runs directly on the looper's thread; otherwise posts there, and with no handler applies
        // on the calling thread.
        if (Looper.myLooper() == looper) {
            applyParams(params)
        } else {
            handler?.post {
                applyParams(params)
            } ?: applyParams(params)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        updateEnabled(enabled)
    }

    private fun updateEnabled(value: Boolean) {
        // Repeated calls with the same value are ignored, so processors see only changes.
        if (enabled != value) {
            enabled = value
            // With no looper set, processors are updated synchronously on the caller's thread.
            handler?.also { h ->
                h.postOn {
                    dispatchEnabled(value)
                }
            } ?: dispatchEnabled(value)
        }
    }

    private fun dispatchEnabled(enabled: Boolean) {
        processors.forEach {
            it.setEnabled(enabled)
        }
    }

    private fun applyParams(params: Set<AudioEffect>?) {
        processors.forEach {
            it.setParams(params)
        }
    }
}
