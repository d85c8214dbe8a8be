/*
 * Stand-in for the fast-convert HLS playlist tracker factory of the player maker's ExoPlayer fork
 * (not served): stock ExoPlayer 2.19's DefaultHlsPlaylistTracker, except that a playlist the given
 * master manifests describe is built by the project's HlsPlaylistLoader instead of being fetched.
 */
package com.google.android.exoplayer2.source.hls.playlist

import android.net.Uri
import android.util.LruCache
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.ParsingLoadable
import com.naver.prismplayer.manifest.hls.HlsMasterManifest
import com.naver.prismplayer.player.exocompat.HlsPlaylistLoader
import com.naver.prismplayer.player.upstream.UpstreamFactory

/**
 * For a URI whose key (from UpstreamFactory.urlKeyProvider, else the URI string) names a manifest
 * or one of its tracks, the tracker opens an empty source and builds the playlist with
 * HlsPlaylistLoader and a cache its factory shares; other URIs load and parse normally.
 */
object FastConvertHlsPlaylistTracker {
    @JvmStatic
    fun factory(manifests: List<HlsMasterManifest>): HlsPlaylistTracker.Factory {
        val cache = LruCache<String, HlsPlaylist>(16)
        val known = { uri: Uri ->
            val key = UpstreamFactory.urlKeyProvider.getKey(uri) ?: uri.toString()
            manifests.any { it.name == key || key in it.tracks }
        }
        fun converting(parser: ParsingLoadable.Parser<HlsPlaylist>) = ParsingLoadable.Parser { uri, input ->
            if (known(uri)) HlsPlaylistLoader(uri, manifests, cache).apply { load() }.playlist!! else parser.parse(uri, input)
        }
        return HlsPlaylistTracker.Factory { dataSourceFactory, policy, parserFactory ->
            DefaultHlsPlaylistTracker({ type -> ConvertedPlaylistSource(dataSourceFactory.createDataSource(type), known) }, policy,
                object : HlsPlaylistParserFactory {
                    override fun createPlaylistParser() = converting(parserFactory.createPlaylistParser())

                    override fun createPlaylistParser(multivariantPlaylist: HlsMultivariantPlaylist, previousMediaPlaylist: HlsMediaPlaylist?) =
                        converting(parserFactory.createPlaylistParser(multivariantPlaylist, previousMediaPlaylist))
                })
        }
    }

    /** Opens a playlist the manifests describe as an empty body, without going upstream. */
    private class ConvertedPlaylistSource(private val upstream: DataSource, private val known: (Uri) -> Boolean) : DataSource by upstream {
        private var converted: Uri? = null

        override fun open(dataSpec: DataSpec): Long {
            if (!known(dataSpec.uri)) return upstream.open(dataSpec)
            converted = dataSpec.uri
            return 0
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
            if (converted != null) C.RESULT_END_OF_INPUT else upstream.read(buffer, offset, length)

        override fun getUri(): Uri? = converted ?: upstream.uri

        override fun close() {
            if (converted != null) converted = null else upstream.close()
        }
    }
}
