/*
 * Fans one audio pipeline out to several processors, each built from its own factory with the
 * effect set given at construction. Listener, effect and enabled changes are copied to every
 * processor. An optional Handler on the chosen Looper decides which thread applies effect and
 * enabled changes; with no looper set, they run on the caller's thread.
 */
package com.naver.prismplayer.player.audio

import android.os.Handler
import android.os.Looper
import com.naver.prismplayer.player.PlayerEvent
import com.naver.prismplayer.player.PlayerState
import com.naver.prismplayer.scheduler.postOn

class AudioProcessorGroup(
    factories: Array<out AudioProcessor.Factory>,
    params: Set<AudioEffect>?
) : AudioPipeline {
    /**
     * Factories see only the constructor's params; later effect sets arrive through
     * setEffectTypes.
     */
    private val processors: Array<AudioProcessor> =
        factories.map { it.create(params) }.toTypedArray()

    override fun getProcessors(): Array<AudioProcessor> = processors

    override fun getLooper(): Looper? = handler?.looper

    override fun setLooper(value: Looper?) {
        // A null looper drops the handler, so later updates run directly on the calling thread.
        if (getLooper() != value) {
            handler = value?.let {
                Handler(it)
            }
        }
    }

    private var handler: Handler? = null

    private var enabled = false

    private var stateListener: ((PlayerState) -> Unit)? = null

    override fun getStateListener(): ((PlayerState) -> Unit)? = stateListener

    override fun setStateListener(value: ((PlayerState) -> Unit)?) {
            // An equal listener is ignored, so processors are not told twice.
            if (stateListener == value) return
            stateListener = value
            processors.forEach {
                it.setStateListener(value)
            }
        }

    private var processorListener: ((PlayerEvent) -> Unit)? = null

    override fun getProcessorListener(): ((PlayerEvent) -> Unit)? = processorListener

    override fun setProcessorListener(value: ((PlayerEvent) -> Unit)?) {
            if (processorListener == value) return
            processorListener = value
            processors.forEach {
                it.setProcessorListener(value)
            }
        }

    override fun setEffectTypes(params: Set<AudioEffect>?) {
        // When the caller has no looper and none is set, both sides are null and the params apply
        // directly.
        if (Looper.myLooper() == getLooper()) {
            applyParams(params)
        } else {
            // Posting needs a handler; without one the elvis branch applies the params at once.
            handler?.post {
                applyParams(params)
            } ?: applyParams(params)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        updateEnabled(enabled)
    }

    private fun updateEnabled(value: Boolean) {
        // Only a real change is dispatched, so repeated setEnabled(true) reaches processors once.
        if (enabled != value) {
            enabled = value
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
            it.setEffectTypes(params)
        }
    }
}
