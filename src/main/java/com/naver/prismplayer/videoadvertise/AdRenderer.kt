package com.naver.prismplayer.videoadvertise

/**
 * The part of an ad session that shows the ads; it follows the [AdLifecycle] of the session.
 */
interface AdRenderer : AdLifecycle
