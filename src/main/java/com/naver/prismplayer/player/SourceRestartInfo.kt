/*
 * Every field has a default, so callers name only what differs; @JvmOverloads gives Java callers
 * matching constructors.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.EventListener

/**
 * What a SOURCE_RESTART action asks of an engine: prepare the source again, without
 * [restrictedFeatures], at [position] (or where it was when null), from [useSourceUrls] or [url]
 * when given.
 */
data class SourceRestartInfo @JvmOverloads constructor(
    val restrictedFeatures: Set<EventListener> = emptySet(),
    val position: Long? = null,
    val useSourceUrls: List<String>? = null,
    val tag: String? = null,
    val url: String? = null,
    val trackIds: Map<Int, String> = emptyMap(),
    val extras: Map<String, Any> = emptyMap()
)

/**
 * A shorter name for the same type.
 */
typealias RestartInfo = SourceRestartInfo
