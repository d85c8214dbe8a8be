/*
 * Boolean property observer that, only on a change from false to true, reapplies the player's
 * track name in slot 2 through setProperty.
 */
package com.naver.prismplayer.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

private class ReplayOnEnableObserver(initialValue: Boolean, private val player: PrismExoPlayer) :
        ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue && newValue) {
            player.setProperty(2, player.trackNames[2])
        }
    }
}
