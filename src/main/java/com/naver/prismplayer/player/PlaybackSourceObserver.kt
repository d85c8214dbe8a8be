/*
 * Property observer that posts a PlaybackStateEvent wrapping the new value to the player's event
 * listener, if one is set.
 */
package com.naver.prismplayer.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

private class PlaybackSourceObserver(initialValue: PropertyValue?, private val player: PrismExoPlayer) :
        ObservableProperty<PropertyValue?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: PropertyValue?, newValue: PropertyValue?) {
        // Compares by identity, so an equal but distinct instance still fires an event; a null new
        // value fires nothing.
        if (oldValue !== newValue) {
            newValue?.let { player.eventListener?.invoke(PlaybackStateEvent(it)) }
        }
    }
}
