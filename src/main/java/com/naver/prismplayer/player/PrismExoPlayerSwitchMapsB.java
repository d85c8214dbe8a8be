/*
 * Empty class with no members and nothing to call.
 */
package com.naver.prismplayer.player;

public final class PrismExoPlayerSwitchMapsB {}
