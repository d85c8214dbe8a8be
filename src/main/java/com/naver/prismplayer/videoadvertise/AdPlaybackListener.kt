package com.naver.prismplayer.videoadvertise

/**
 * Handed to an [AdPlayer] to follow its playback.
 */
interface AdPlaybackListener
