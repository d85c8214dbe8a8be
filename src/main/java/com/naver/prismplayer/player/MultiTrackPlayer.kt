/*
 * Player core interface that declares only a nested listener type extending PropertyListener.
 */
package com.naver.prismplayer.player

interface MultiTrackPlayer : PlayerCore {

    interface MultiTrackListener : PropertyListener
}
