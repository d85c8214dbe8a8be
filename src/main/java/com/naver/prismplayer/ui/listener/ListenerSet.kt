/*
 * Broadcasts player UI events to each registered PlayerEventListener; as a CopyOnWriteArraySet it
 * ignores duplicate adds.
 */
package com.naver.prismplayer.ui.listener

import android.view.View
import java.util.concurrent.CopyOnWriteArraySet

/**
 * PlayerEventListener 목록
 */
class ListenerSet : CopyOnWriteArraySet<PlayerEventListener>() {
    /**
     * Runs block with each listener as its receiver.
     */
    fun dispatchAll(block: PlayerEventListener.() -> Unit) = forEach(block)

    fun dispatchViewEvent(view: View, type: Int, payload: Any? = null) {
        dispatch(ViewEvent(view, type, payload))
    }

    fun dispatch(event: ViewEvent) = dispatchAll { onViewEvent(event) }
}
