package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.core.view.ViewCompat

/**
 * Runs queued actions only after both the async inflation has finished and the root is attached to
 * a window; either event may come first.
 */
class DeferredInflater {
    private val pendingActions = mutableListOf<() -> Unit>()
    private var viewInflated = false
    private var windowAttached = false

    fun inflateView(@LayoutRes layoutId: Int, root: ViewGroup?, onInflated: ((View) -> Unit)? = null) {
        root?.let {
            // An attached root gets a detach listener so readiness drops when it leaves the
            // window; a detached root waits for attach first.
            if (ViewCompat.isAttachedToWindow(root)) {
                windowAttached = true
                if (!ViewCompat.isAttachedToWindow(it)) {
                    windowAttached = false
                    return@let
                }
                it.addOnAttachStateChangeListener(DetachListener(it, this))
            } else {
                it.addOnAttachStateChangeListener(AttachListener(it, this))
            }
        }

        // With a null root nothing is inflated, so queued actions never run.
        val context = root?.context ?: return
        AsyncLayoutInflater(context).inflate(layoutId, root) { view, _, parent ->
            parent?.addView(view)
            viewInflated = true
            // If the root is not attached yet, onInflated and queued actions wait until it attaches.
            pendingActions.add(0) { onInflated?.invoke(view) }
            flushIfReady()
        }
    }

    private fun flushIfReady() {
        if (isReady()) {
            pendingActions.forEach { it.invoke() }
            pendingActions.clear()
        }
    }

    /**
     * Runs at once when ready, otherwise queues the action; the queue is cleared once the
     * inflater becomes ready.
     */
    fun runWhenReady(action: () -> Unit) {
        if (isReady()) {
            action()
        } else {
            pendingActions.add(action)
        }
    }

    // Ready once the layout has been inflated and the root is attached to a window
    private fun isReady(): Boolean = viewInflated && windowAttached

    private class DetachListener(
        private val target: View,
        private val owner: DeferredInflater,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            owner.windowAttached = true
            owner.flushIfReady()
        }

        /**
         * Clears readiness on detach and stays installed, so later attach cycles are tracked by
         * this listener.
         */
        override fun onViewDetachedFromWindow(v: View) {
            owner.windowAttached = false
        }
    }

    private class AttachListener(
        private val target: View,
        private val owner: DeferredInflater,
    ) : View.OnAttachStateChangeListener {
        /**
         * One-shot: removes itself, then installs a detach listener so a later detach clears
         * readiness.
         */
        override fun onViewAttachedToWindow(v: View) {
            target.removeOnAttachStateChangeListener(this)
            owner.windowAttached = true
            if (!ViewCompat.isAttachedToWindow(v)) {
                owner.windowAttached = false
                return
            }
            v.addOnAttachStateChangeListener(DetachListener(v, owner))
            owner.flushIfReady()
        }

        override fun onViewDetachedFromWindow(v: View) {}
    }
}
