/*
 * Gives a plain HTTP factory that follows redirects between http and https. It lacks the user
 * agent, headers, cookies and metering that UpstreamFactory adds.
 */
package com.naver.prismplayer.player.upstream

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource

/** HTTP data sources for requests outside a playback, such as downloads. */
object HttpDataSourceFactories {
    @JvmStatic
    fun create(): HttpDataSource.Factory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
}
